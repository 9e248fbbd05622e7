// Stand-in for the uni-app runtime, the host program that loads this module: not the real runtime.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** Base of a module; the host sets mUniSDKInstance and calls onActivityDestroy when the page closes. */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityDestroy() {
    }
}
