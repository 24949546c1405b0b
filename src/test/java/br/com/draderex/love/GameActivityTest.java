/*
 * Checks what the launcher's onCreate does with the real classes: the data archive is extracted, a
 * flag is saved in the default shared preferences under ccboolean plus the mode, the boot trace is
 * logged and AdZone starts. A second launch with the flag set extracts nothing. The other test
 * calls SFclass.init directly for modes 1 to 4, each extracting under its own root, and shows that
 * a failed extraction saves no flag, so the next init extracts again.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.file.SFclass;
import com.renriria.sdk.AdZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start: the launcher sets the real classes going.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Path of one archive entry relative to the extraction root; the archive's entries start with
     * a game folder.
     */
    private static final String ENTRY = "game/data/placeholder.txt";

    @Test
    public void startExtractsTheArchiveOnceAndStartsTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // DATA_MODE 0 extracts into the app's data dir, the parent of its files dir.
        File extracted = new File(app.getFilesDir().getParentFile(), ENTRY);
        Robolectric.buildActivity(GameActivity.class).setup();

        assertTrue(Files.readString(extracted.toPath()).startsWith("Placeholder"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ccboolean" + GameActivity.DATA_MODE, false));
        assertEquals("Trace boot_until_before_lua_loading started", ShadowLog.getLogsForTag("FirebasePerformance").get(0).msg);
        // Polls up to 500 times at 10 ms, idling the main looper so the SDK's start can complete.
        for (int i = 0; i < 500 && !AdZone.isSDKStarted(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AdZone.isSDKStarted());

        // Deleting the file but keeping the flag shows the second launch skips extraction: the
        // entry is not written again.
        assertTrue(extracted.delete());
        Robolectric.buildActivity(GameActivity.class).setup();
        assertFalse(extracted.exists());
    }

    @Test
    public void extractsUnderEachModesFolder() {
        Application app = RuntimeEnvironment.getApplication();
        File external = Environment.getExternalStorageDirectory();
        // Index mode minus 1 gives each mode's root: external storage, the app's obb folder, its
        // Android/data folder and the app's data dir.
        File[] folders = {
            external,
            new File(external, "Android/obb/" + app.getPackageName()),
            new File(external, "Android/data/" + app.getPackageName()),
            app.getFilesDir().getParentFile(),
        };
        for (int mode = 1; mode <= 4; mode++) {
            SFclass.init(app, GameActivity.DATA_ARCHIVE, mode);
            assertTrue("mode " + mode, new File(folders[mode - 1], ENTRY).isFile());
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ccboolean" + mode, false));
        }
        // With a subfolder name the same entries land under that folder inside mode 4's root.
        SFclass.unZip(app, GameActivity.DATA_ARCHIVE, "sub", 4);
        assertTrue(new File(folders[3], "sub/" + ENTRY).isFile());

        // an extraction that fails after its first file saves no flag, so the next start extracts again
        File blocked = new File(folders[3], "game/data/placeholder-2.txt");
        // A directory in place of a later entry makes that entry's write fail; mode 5 extracts
        // into the same root as mode 4.
        assertTrue(blocked.delete() && blocked.mkdir());
        SFclass.init(app, GameActivity.DATA_ARCHIVE, 5);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ccboolean5", false));
        assertTrue(blocked.delete());
        // With the directory gone and no flag saved, this init extracts again and writes the entry
        // as a file.
        SFclass.init(app, GameActivity.DATA_ARCHIVE, 5);
        assertTrue(blocked.isFile());
    }
}
