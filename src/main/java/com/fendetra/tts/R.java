package com.fendetra.tts;

/**
 * R资源类
 */
public final class R {
    private R() {}
}
