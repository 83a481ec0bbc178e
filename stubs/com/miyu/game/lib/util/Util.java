// Stand-in for the channel SDK's helpers (the channel's sign-in and billing SDK is not served).
package com.miyu.game.lib.util;

import android.content.Context;
import android.widget.Toast;

public class Util {
    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
