/*
 * Wraps the Android TextToSpeech engine as one shared instance for Chinese speech. getInstance
 * creates the engine, which later reports back through onInit; that callback sets the two flags
 * that callers read through isInitFinished and isSuccess before they speak. playText, stopSpeak,
 * setSpeechRate and setPitch pass straight through to the engine. release shuts the engine down
 * and clears the shared instance, so the next getInstance builds a new engine.
 */
package com.fendetra.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 * 系统TTS封装
 * 基于Android TextToSpeech引擎提供中文语音播报，全局共享一个实例
 */
public class SystemTTS implements TextToSpeech.OnInitListener {

    private static final String TAG = "SystemTTS";

    // 共享实例
    private static SystemTTS instance;

    // 系统TTS引擎
    private final TextToSpeech textToSpeech;

    // 引擎已回调onInit
    private boolean isInitFinished = false;

    // 引擎初始化完成且支持中文
    private boolean isSuccess = false;

    private SystemTTS(Context context) {
        // 使用应用上下文，避免共享实例持有页面
        textToSpeech = new TextToSpeech(context.getApplicationContext(), this);
    }

    /**
     * 获取共享实例，首次调用时创建并启动TTS引擎
     * @param context 上下文
     * @return SystemTTS实例
     */
    public static synchronized SystemTTS getInstance(Context context) {
        // Only the first call uses its context; later calls return the existing engine and ignore
        // their argument.
        if (instance == null) {
            instance = new SystemTTS(context);
        }
        return instance;
    }

    /**
     * 引擎初始化回调：设置中文
     * @param status 初始化状态
     */
    @Override
    public void onInit(int status) {
        // Set before the status check, so a failed start still counts as finished and callers can
        // tell failure from still-pending.
        isInitFinished = true;
        if (status != TextToSpeech.SUCCESS) {
            Log.e(TAG, "TTS引擎初始化失败: " + status);
            return;
        }
        int result = textToSpeech.setLanguage(Locale.CHINA);
        // Any other setLanguage code, such as LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE, counts as
        // support.
        isSuccess = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
        if (!isSuccess) {
            Log.e(TAG, "系统不支持中文播报: " + result);
        }
    }

    /**
     * 引擎是否已完成初始化（无论成败）
     * @return 已回调onInit时为true
     */
    public boolean isInitFinished() {
        return isInitFinished;
    }

    /**
     * 是否初始化成功
     * @return 引擎已初始化且支持中文时为true
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * 播报文本，排在已有播报之后
     * @param text 要播报的文本
     */
    public void playText(String text) {
        // QUEUE_ADD appends to the engine's queue. The null params and null utterance id mean no
        // single utterance can be tracked.
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }

    /**
     * 停止播报
     */
    public void stopSpeak() {
        textToSpeech.stop();
    }

    /**
     * 设置语速
     * @param rate 语速，1.0为正常
     */
    public void setSpeechRate(float rate) {
        textToSpeech.setSpeechRate(rate);
    }

    /**
     * 设置音调
     * @param pitch 音调，1.0为正常
     */
    public void setPitch(float pitch) {
        textToSpeech.setPitch(pitch);
    }

    /**
     * 停止并关闭引擎，释放共享实例，下次getInstance将创建新引擎
     */
    public void release() {
        // Stopping before shutdown drops anything still queued.
        textToSpeech.stop();
        textToSpeech.shutdown();
        // Locks the same class monitor as the static synchronized getInstance, so clearing cannot
        // interleave with creation.
        synchronized (SystemTTS.class) {
            instance = null;
        }
    }
}
