// Stand-in for the Facebook SDK's Sharer: only its Result type, the result type of a share callback.
package com.facebook.share;

public interface Sharer {
  final class Result {
    private Result() {
    }
  }
}
