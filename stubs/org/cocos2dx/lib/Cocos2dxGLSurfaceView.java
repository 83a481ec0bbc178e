// Stand-in for the game engine's GL view (org.cocos2dx.lib is not served): a plain focusable view,
// as the renderer is not here.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }
}
