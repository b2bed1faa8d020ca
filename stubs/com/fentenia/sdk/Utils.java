// Stand-in for the fentenia beacon SDK's Utils: only the proximity UUID normalisation that Region uses.
package com.fentenia.sdk;

import java.util.Locale;

public final class Utils {
  private Utils() {
  }

  /**
   * Lower-case hex; 32 hex digits get the 8-4-4-4-12 dashes ("ABC...": "abcdef01-...").
   */
  public static String normalizeProximityUUID(String proximityUUID) {
    String hex = proximityUUID.replace("-", "").toLowerCase(Locale.US);
    if (hex.length() != 32) {
      return hex;
    }
    return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20);
  }
}
