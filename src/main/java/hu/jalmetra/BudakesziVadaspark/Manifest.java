/*
 * Exposes one permission name as a string constant, grouped under a nested permission class.
 */
package hu.jalmetra.BudakesziVadaspark;

public final class Manifest
{
   public static final class permission
   {
      public static final String C2D_MESSAGE = "hu.jalmetra.BudakesziVadaspark_DEBUG.permission.C2D_MESSAGE";
   }
}
