// Stand-in for the fentenia beacon SDK's internal helper e: a null check (b) and a toString builder (a), as Region uses them.
package com.fentenia.sdk.internal;

public final class e {
  private e() {
  }

  public static Object b(Object reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  public static ToStringHelper a(Object self) {
    return new ToStringHelper(self.getClass().getSimpleName());
  }

  /** Builds "Name{key=value, key=value}". */
  public static final class ToStringHelper {
    private final StringBuilder text;
    private String separator = "";

    ToStringHelper(String name) {
      this.text = new StringBuilder(name).append('{');
    }

    public ToStringHelper a(String name, Object value) {
      this.text.append(this.separator).append(name).append('=').append(value);
      this.separator = ", ";
      return this;
    }

    public String toString() {
      return this.text.toString() + "}";
    }
  }
}
