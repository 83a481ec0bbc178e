// Stand-in for the channel SDK's exit callback (the channel's sign-in and billing SDK is not served).
package com.miyu.game.lib.callback;

public interface MiYuGameExitCallback {
    void exitGame();
}
