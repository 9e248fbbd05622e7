// Stand-in for the uni-app runtime, the host program that loads this module: not the real runtime.
package io.dcloud.feature.uniapp;

import android.content.Context;

/** The page that a module runs on, made by the host on the page's Context. */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
