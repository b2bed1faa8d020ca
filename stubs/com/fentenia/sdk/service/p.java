// Stand-in for the fentenia beacon SDK's service message p: the beacons ranged in a region (message 3 to
// ManagerHandler). The stand-in does no ranging, so it only gives ManagerHandler its type.
package com.fentenia.sdk.service;

import com.fentenia.sdk.Beacon;
import com.fentenia.sdk.Region;

import java.util.List;

public final class p {
  public Region a;
  public List<Beacon> b;
}
