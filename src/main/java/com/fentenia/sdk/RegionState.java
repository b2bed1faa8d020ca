/*
 * The two region states; ManagerHandler sends INSIDE to entry, OUTSIDE to exit.
 */
package com.fentenia.sdk;

public enum RegionState {
  INSIDE,
  OUTSIDE;
}
