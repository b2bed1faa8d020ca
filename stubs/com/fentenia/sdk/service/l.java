// Stand-in for the fentenia beacon SDK's service message l: a region and its new state (message 6 to ManagerHandler).
package com.fentenia.sdk.service;

import com.fentenia.sdk.Region;
import com.fentenia.sdk.RegionState;

public final class l {
  public final Region a;
  public final RegionState b;

  public l(Region region, RegionState state) {
    this.a = region;
    this.b = state;
  }
}
