// Stand-in for the Facebook SDK's CallbackManager: a token that share dialogs register their callback with. The
// stand-in ShareDialog reports its result itself, so no activity result has to be passed on.
package com.facebook;

public interface CallbackManager {
  final class Factory {
    private Factory() {
    }

    public static CallbackManager create() {
      return new CallbackManager() {
      };
    }
  }
}
