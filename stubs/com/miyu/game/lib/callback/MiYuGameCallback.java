// Stand-in for the channel SDK's result callback (the channel's sign-in and billing SDK is not served).
package com.miyu.game.lib.callback;

public interface MiYuGameCallback {
    void onMiYuGameSucess(String data);

    void onMiYuGameFailure();

    void onMiYuGameCancel();
}
