/*
 * Exposes a text-to-speech engine to uni-app JavaScript through annotated methods that run on the
 * UI thread. Each method reports its outcome through a callback as a JSON object with a success
 * flag plus a message or an error. initTTS must succeed before speak, stop, setRate or setPitch
 * will act, and checkInitialized enforces this through the isInitialized flag and the non-null
 * systemTTS field. initTTS fetches the engine and then polls it on the main looper every 500 ms
 * until it reports finished, setting the flag only on success. release and onActivityDestroy both
 * drop the engine and clear the flag, so initTTS is needed again afterwards.
 */
package com.fendetra.tts;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * TTS语音播报模块
 * 提供中文语音播报功能
 */
public class TTSSpeechModule extends UniModule {

    private static final String TAG = "TTSSpeechModule";

    // TTS实例
    private SystemTTS systemTTS;

    // 初始化状态
    private boolean isInitialized = false;

    /**
     * 初始化TTS
     * @param callback 回调函数，返回初始化结果
     */
    @UniJSMethod(uiThread = true)
    public void initTTS(UniJSCallback callback) {
        // 如果已经初始化，直接返回成功
        if (isInitialized && systemTTS != null) {
            // A repeat call after success answers at once, without fetching the engine or
            // scheduling another check.
            sendSuccess(callback, "TTS已经初始化");
            return;
        }

        try {
            // 在主线程中创建TTS实例
            if (mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
                // Each pass fetches the engine through getInstance before scheduling the next
                // check, including every re-entry from the delayed check.
                systemTTS = SystemTTS.getInstance(mUniSDKInstance.getContext());

                // 延迟检查初始化状态
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // Runs 500 ms after SystemTTS.getInstance; while the engine is still binding,
                    // initTTS schedules another check. The field is read again here because release
                    // or onActivityDestroy may have nulled it during the delay.
                    try {
                        if (systemTTS == null) {
                            sendError(callback, "TTS实例创建失败");
                            return;
                        }

                        if (!systemTTS.isInitFinished()) {
                            initTTS(callback);
                            return;
                        }

                        if (systemTTS.isSuccess()) {
                            // The flag becomes true only here, once the engine is both finished
                            // and successful. A failed engine leaves it false, so checkInitialized
                            // refuses the later calls.
                            isInitialized = true;
                            sendSuccess(callback, "TTS初始化成功");
                        } else {
                            sendError(callback, "TTS初始化失败，系统不支持中文播报");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "TTS初始化检查异常", e);
                        sendError(callback, "TTS初始化检查异常: " + e.getMessage());
                    }
                }, 500); // 延迟500ms检查初始化状态
            } else {
                // Without an SDK instance or context, no engine is fetched and no check is
                // scheduled, and the error goes straight to the callback.
                sendError(callback, "上下文无效");
            }
        } catch (Exception e) {
            Log.e(TAG, "TTS初始化异常", e);
            sendError(callback, "TTS初始化异常: " + e.getMessage());
        }
    }

    /**
     * 播报指定文本
     * @param text 要播报的文本
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = true)
    public void speak(String text, UniJSCallback callback) {
        // An uninitialized module still answers through the callback, so the caller gets one
        // result either way.
        if (!checkInitialized(callback)) {
            return;
        }

        try {
            systemTTS.playText(text);
            // Success here means only that playText returned without throwing. The message echoes
            // the whole text.
            sendSuccess(callback, "开始播报: " + text);
        } catch (Exception e) {
            Log.e(TAG, "播报异常", e);
            sendError(callback, "播报异常: " + e.getMessage());
        }
    }

    /**
     * 停止播报
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = true)
    public void stop(UniJSCallback callback) {
        if (!checkInitialized(callback)) {
            return;
        }

        try {
            systemTTS.stopSpeak();
            sendSuccess(callback, "停止播报成功");
        } catch (Exception e) {
            Log.e(TAG, "停止播报异常", e);
            sendError(callback, "停止播报异常: " + e.getMessage());
        }
    }

    /**
     * 设置语速
     * @param rate 语速参数
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = true)
    public void setRate(float rate, UniJSCallback callback) {
        if (!checkInitialized(callback)) {
            return;
        }

        try {
            // The rate is passed on unchanged, with no range check in this module.
            systemTTS.setSpeechRate(rate);
            sendSuccess(callback, "语速设置为: " + rate);
        } catch (Exception e) {
            Log.e(TAG, "设置语速异常", e);
            sendError(callback, "设置语速异常: " + e.getMessage());
        }
    }

    /**
     * 设置音调
     * @param pitch 音调参数
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = true)
    public void setPitch(float pitch, UniJSCallback callback) {
        if (!checkInitialized(callback)) {
            return;
        }

        try {
            systemTTS.setPitch(pitch);
            sendSuccess(callback, "音调设置为: " + pitch);
        } catch (Exception e) {
            Log.e(TAG, "设置音调异常", e);
            sendError(callback, "设置音调异常: " + e.getMessage());
        }
    }

    /**
     * 释放TTS资源
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = true)
    public void release(UniJSCallback callback) {
        // Release works even before initTTS or after an earlier release. With no engine it only
        // clears the flag, and it still reports success.
        if (systemTTS != null) {
            systemTTS.release();
            systemTTS = null;
        }
        isInitialized = false;
        sendSuccess(callback, "TTS资源已释放");
        Log.i(TAG, "TTS资源已释放");
    }

    /**
     * 生命周期方法：页面销毁时释放TTS实例
     */
    @Override
    public void onActivityDestroy() {
        // 释放TTS实例
        if (systemTTS != null) {
            systemTTS.release();
            systemTTS = null;
        }
        // Clearing the flag here as well means any call after the page is destroyed must run
        // initTTS again.
        isInitialized = false;
        // 调用父类方法
        super.onActivityDestroy();
    }

    /**
     * 检查TTS是否已初始化
     * @param callback 回调函数
     * @return 是否已初始化
     */
    private boolean checkInitialized(UniJSCallback callback) {
        // Both values are checked because release nulls the field, while the flag is set only
        // after a successful delayed check.
        if (!isInitialized || systemTTS == null) {
            sendError(callback, "TTS未初始化，请先调用initTTS方法");
            return false;
        }
        return true;
    }

    /**
     * 发送成功响应
     * @param callback 回调函数
     * @param message 成功信息
     */
    private void sendSuccess(UniJSCallback callback, String message) {
        // A missing callback is not an error, and the outcome is only logged.
        if (callback != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("success", true);
                result.put("message", message);
                callback.invoke(result);
            } catch (JSONException e) {
                Log.e(TAG, "创建JSON对象失败", e);
                // If building the success object fails, the caller gets an error result instead,
                // so the callback is still invoked.
                callback.invoke(createErrorResult("创建响应对象失败"));
            }
        } else {
            Log.i(TAG, "操作成功但未提供回调: " + message);
        }
    }

    /**
     * 发送错误响应
     * @param callback 回调函数
     * @param message 错误信息
     */
    private void sendError(UniJSCallback callback, String message) {
        if (callback != null) {
            // Errors with no callback go to the error log, while successes with no callback go to
            // the info log.
            callback.invoke(createErrorResult(message));
        } else {
            Log.e(TAG, message);
        }
    }

    /**
     * 创建错误结果JSONObject
     * @param message 错误信息
     * @return JSONObject
     */
    private JSONObject createErrorResult(String message) {
        try {
            JSONObject result = new JSONObject();
            result.put("success", false);
            result.put("error", message);
            return result;
        } catch (JSONException e) {
            // 创建失败时改用异常信息重试，仍失败则返回空对象
            try {
                JSONObject fallbackResult = new JSONObject();
                fallbackResult.put("success", false);
                fallbackResult.put("error", "创建错误对象失败: " + e.getMessage());
                return fallbackResult;
            } catch (JSONException ex) {
                // As a last resort the result is an empty object with no success key at all.
                return new JSONObject();
            }
        }
    }
}
