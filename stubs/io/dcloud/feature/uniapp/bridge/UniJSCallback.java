// Stand-in for the uni-app runtime, the host program that loads this module: not the real runtime.
package io.dcloud.feature.uniapp.bridge;

/** A JavaScript callback, handed to a module method by the host. */
public interface UniJSCallback {
    void invoke(Object data);
}
