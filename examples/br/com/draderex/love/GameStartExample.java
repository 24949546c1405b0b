package br.com.draderex.love;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renriria.sdk.AdZone;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app here: builds and starts the launcher Activity under Robolectric, with the log
 * printed. Run: mvn -B test -Dtest=GameStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {
    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(GameActivity.class).setup();
        // the SDK's advertising id arrives from a background task
        for (int i = 0; i < 500 && !AdZone.isSDKStarted(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "game");
        System.out.println("extracted: " + Arrays.toString(data.list()) + " in " + data);
    }
}
