package hu.jalmetra.BudakesziVadaspark;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
