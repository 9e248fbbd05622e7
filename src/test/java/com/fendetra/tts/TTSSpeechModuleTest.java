/*
 * Tests TTSSpeechModule through the calls a host makes, on Robolectric's shadow TextToSpeech. Each
 * test gets a fresh module on the application context and ends with onActivityDestroy, as when a
 * page closes. Results are collected by one callback and checked by assertLast. init reproduces
 * the host's start-up: initTTS, a manual onInit SUCCESS, then 500 ms of main-looper time. Engine
 * state is read from the shadow and from the engine's parameter bundle.
 */
package com.fendetra.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TTSSpeechModuleTest {

    /**
     * Error text expected for any call made while the module has no engine ready.
     */
    private static final String NOT_INITIALIZED = "TTS未初始化，请先调用initTTS方法";

    private final List<JSONObject> results = new ArrayList<>();
    /**
     * Any result that is not a JSONObject fails the test with a ClassCastException.
     */
    private final UniJSCallback callback = data -> results.add((JSONObject) data);
    private TTSSpeechModule module;

    @Before
    public void hostLoadsModule() {
        module = new TTSSpeechModule();
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void pageCloses() {
        // Also runs after tests that already released the engine or destroyed the page.
        module.onActivityDestroy();
    }

    /** initTTS as the host calls it, on a device whose engine offers Chinese; returns the engine. */
    private TextToSpeech initWithChinese() {
        // Must come before init; without it the shadow reports no Chinese, as the no-Chinese test
        // relies on.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        return init();
    }

    private TextToSpeech init() {
        module.initTTS(callback);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return engine;
    }

    private void assertLast(boolean success, String text) {
        // Checks only the newest result, and throws if nothing has been reported yet.
        JSONObject last = results.get(results.size() - 1);
        assertEquals(success, last.getBooleanValue("success"));
        // Successful results carry their text under "message"; failures carry it under "error".
        assertEquals(text, last.getString(success ? "message" : "error"));
    }

    private static int engineParam(TextToSpeech engine, String key) {
        // Reads the engine's private mParams bundle. Rate and pitch sit there as ints scaled by
        // 100, so 1.5f reads back as 150.
        return ReflectionHelpers.<Bundle>getField(engine, "mParams").getInt(key);
    }

    @Test
    public void initTTSSucceedsOnceThenReportsAlreadyInitialized() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        // only the module holds this callback, and the engine binds after the first 500 ms check
        module.initTTS(data -> results.add((JSONObject) data));
        // Asks for a collection while the module is the only holder of the callback. A later
        // result then shows the module kept the callback reachable.
        System.gc();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // onInit has not fired yet, so the first 500 ms check reports nothing rather than failing.
        assertTrue(results.isEmpty());
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertLast(true, "TTS初始化成功");
        // A second initTTS answers at once, with no looper idling.
        module.initTTS(callback);
        assertLast(true, "TTS已经初始化");
    }

    @Test
    public void speakHandsEachTextToTheEngine() {
        TextToSpeech engine = initWithChinese();
        module.speak("今天天气晴朗", callback);
        module.speak("请注意安全", callback);
        assertLast(true, "开始播报: 请注意安全");
        // Both texts reach the engine in call order, and each speak reports its own result.
        assertEquals(Arrays.asList("今天天气晴朗", "请注意安全"), shadowOf(engine).getSpokenTextList());
    }

    @Test
    public void stopStopsTheEngine() {
        TextToSpeech engine = initWithChinese();
        module.speak("请注意安全", callback);
        module.stop(callback);
        assertLast(true, "停止播报成功");
        assertTrue(shadowOf(engine).isStopped());
    }

    @Test
    public void setRateSetsTheEngineRate() {
        TextToSpeech engine = initWithChinese();
        module.setRate(1.5f, callback);
        assertLast(true, "语速设置为: 1.5");
        assertEquals(150, engineParam(engine, "rate"));
    }

    @Test
    public void setPitchSetsTheEnginePitch() {
        TextToSpeech engine = initWithChinese();
        module.setPitch(0.8f, callback);
        assertLast(true, "音调设置为: 0.8");
        assertEquals(80, engineParam(engine, "pitch"));
    }

    @Test
    public void releaseShutsTheEngineDownAndInitTTSStartsAFreshOne() {
        TextToSpeech first = initWithChinese();
        module.release(callback);
        assertLast(true, "TTS资源已释放");
        assertTrue(shadowOf(first).isShutdown());
        module.speak("请注意安全", callback);
        // After release the module refuses calls until initTTS runs again.
        assertLast(false, NOT_INITIALIZED);

        // Succeeds without re-adding Chinese, because the availability added earlier in this test
        // is still registered.
        TextToSpeech second = init();
        assertNotSame(first, second);
        module.speak("请注意安全", callback);
        assertEquals(Arrays.asList("请注意安全"), shadowOf(second).getSpokenTextList());
    }

    @Test
    public void onActivityDestroyShutsTheEngineDownAndRefusesLaterCalls() {
        TextToSpeech engine = initWithChinese();
        module.onActivityDestroy();
        assertTrue(shadowOf(engine).isShutdown());
        module.speak("请注意安全", callback);
        assertLast(false, NOT_INITIALIZED);
    }

    @Test
    public void initTTSWithoutPageContextIsRefused() {
        // A page whose context is null must be refused before any engine is created.
        module.mUniSDKInstance = new UniSDKInstance(null);
        module.initTTS(callback);
        assertLast(false, "上下文无效");
    }

    @Test
    public void initTTSFailsWhenTheEngineHasNoChinese() {
        // No language availability was added, so setLanguage reports no Chinese and init fails.
        TextToSpeech engine = init();
        assertLast(false, "TTS初始化失败，系统不支持中文播报");
        module.speak("请注意安全", callback);
        assertLast(false, NOT_INITIALIZED);
        assertTrue(shadowOf(engine).getSpokenTextList().isEmpty());
    }

    @Test
    public void everyCallBeforeInitTTSSucceedsIsRefused() {
        module.speak("请注意安全", callback);
        module.stop(callback);
        module.setRate(1.5f, callback);
        module.setPitch(0.8f, callback);
        // initTTS called, but its 500 ms check has not run yet
        module.initTTS(callback);
        // onInit has fired but the looper was not idled, so the module's check has not run and the
        // engine is still not ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        module.speak("请注意安全", callback);
        // Four calls before initTTS plus one speak after it make five results; initTTS itself has
        // not reported yet.
        assertEquals(5, results.size());
        for (JSONObject result : results) {
            assertFalse(result.getBooleanValue("success"));
            assertEquals(NOT_INITIALIZED, result.getString("error"));
        }
        // None of the refused speak calls reached the engine.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().isEmpty());
    }
}
