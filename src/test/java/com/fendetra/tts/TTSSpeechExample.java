/*
 * Runs TTSSpeechModule the way a host would, on a Robolectric device. It reads the text, rate and
 * pitch from system properties, then drives initTTS, setRate, setPitch, speak, stop and release in
 * order. Every callback result is printed, along with the texts the engine received.
 */
package com.fendetra.tts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * 启动示例：扮演uni-app宿主，在Robolectric设备上运行TTSSpeechModule
 * mvn -q test -Dtest=TTSSpeechExample -Dtext="今天天气很好" [-Drate=1.0] [-Dpitch=1.0]
 */
@RunWith(RobolectricTestRunner.class)
public class TTSSpeechExample {

    @Test
    public void run() {
        String text = System.getProperty("text", "您好，欢迎使用中文语音播报");
        // A non-numeric -Drate or -Dpitch makes parseFloat throw, and the run fails here.
        float rate = Float.parseFloat(System.getProperty("rate", "1.0"));
        float pitch = Float.parseFloat(System.getProperty("pitch", "1.0"));

        // 设备的TTS引擎支持中文
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);

        // 宿主加载模块并交给它页面实例
        TTSSpeechModule module = new TTSSpeechModule();
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());

        module.initTTS(print("initTTS"));
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never calls onInit on its own, so the example reports success by hand.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Advances main-looper time by 500 ms so that work initTTS posted for later, including its
        // init check, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        module.setRate(rate, print("setRate"));
        module.setPitch(pitch, print("setPitch"));
        module.speak(text, print("speak"));
        // The shadow's record of every text passed to the engine's speak.
        System.out.println("engine spoken: " + shadowOf(engine).getSpokenTextList());
        module.stop(print("stop"));
        module.release(print("release"));

        // 页面关闭
        module.onActivityDestroy();
    }

    private static UniJSCallback print(String call) {
        // Each callback prints the call name followed by the data the module sent back.
        return data -> System.out.println(call + ": " + data);
    }
}
