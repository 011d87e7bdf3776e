/*
 * Signs the app into Dropbox through Native.loginDropbox and checks backup upload and restore
 * against a local folder that stands in for the Dropbox account. The pref dropbox_local_folder
 * points that replacement at a JUnit temporary folder, and put writes files into it as if they
 * were already on Dropbox. Given data, loginDropbox uploads it to the given path. Given null, it
 * restores the folder into the app's download path and reports the file list to the engine through
 * a callback that EngineWatch records. Uploads may run on their own thread, so the tests poll the
 * folder or wait on the callback rather than read at once.
 */
package jp.selvevik.globalClass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dropbox.core.android.AuthActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import melriria.app.hitofude.AppActivity;

/** Dropbox through Native.loginDropbox, signed in, against the local Dropbox replacement (stubs/java/localdropbox). */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    /**
     * A fresh folder for each test, deleted afterwards; its root plays the account's root.
     */
    @Rule
    public TemporaryFolder dropbox = new TemporaryFolder();

    /**
     * Stores an access token in advance, so loginDropbox skips the sign-in activity and goes
     * straight to the transfer.
     */
    private Global signedIn() {
        Global global = StartedApp.global(StartedApp.start().get());
        PreferenceManager.getDefaultSharedPreferences(global.activity).edit().putString("access_token", "token")
                .putString("dropbox_local_folder", dropbox.getRoot().getPath()).commit();
        return global;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The file's text once it reads as expected (an upload after a new client runs on its own thread), waiting up to 5 s. */
    private static String uploaded(File file, String text) throws Exception {
        // Polls every 10 ms, at most 500 times. It returns the file's text even if it never
        // matched, so the failing assertion shows what was there.
        for (int n = 0; n < 500 && !(file.exists() && read(file).equals(text)); n++) Thread.sleep(10);
        return read(file);
    }

    private File put(String path, String text) throws Exception {
        File file = new File(dropbox.getRoot(), path);
        // Creates the folders on the way, so a path like backup/a.csv works in an empty root.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void signInStartsDropboxsAuthActivityAndItsTokenStartsTheRestore() throws Exception {
        ActivityController<AppActivity> app = StartedApp.start();
        Global global = StartedApp.global(app.get());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(global.activity);
        // Unlike signedIn, no access token is stored here, so loginDropbox has to start the
        // sign-in flow.
        prefs.edit().putString("dropbox_local_folder", dropbox.getRoot().getPath()).commit();
        // Created before loginDropbox, so it records the callbacks that follow.
        EngineWatch engine = new EngineWatch(global);
        // One file in the backup folder, so the restore that follows sign-in lists a.csv.
        put("backup/a.csv", "a1");

        // the app key the manifest registers
        global.mNative.loginDropbox("placeholderkey", "/backup", null);
        // Idling lets the posted activity start happen, so the shadow has recorded it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AuthActivity.class.getName(), shadowOf(app.get()).getNextStartedActivity().getComponent().getClassName());

        // Dropbox's sign-in answers through AuthActivity's result; the app reads it when it resumes
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "token").putExtra("UID", "1");
        // Pausing and resuming runs onResume, where the app reads AuthActivity's result.
        app.pause().resume();
        assertEquals("token", prefs.getString("access_token", null));
        // The restore result lists each file name followed by <>.
        assertEquals("callbackDropboxResult:true,a.csv<>", engine.await("callbackDropboxResult:"));
    }

    // The upload that the sign-in's onResume starts leaves the UI thread (no network there)
    @Test
    public void theUploadAfterSignInRunsOffTheUiThread() throws Exception {
        ActivityController<AppActivity> app = StartedApp.start();
        Global global = StartedApp.global(app.get());
        PreferenceManager.getDefaultSharedPreferences(global.activity).edit().putString("dropbox_local_folder", dropbox.getRoot().getPath()).commit();
        // A thread-safe list, because the alert can be added from the upload thread while the test
        // thread reads it.
        List<String> threads = new CopyOnWriteArrayList<>();
        new EngineWatch(global) {
            @Override public void createAlertFromCreateAlertBridge(CreateAlertBridge b, String t, String m, String b1, String b2, String b3) {
                // Only the alert whose message ends with upload完了 is recorded, together with the
                // name of the thread that raised it.
                if (m.endsWith("upload完了")) threads.add(Thread.currentThread().getName());
            }
        };
        global.mNative.loginDropbox("placeholderkey", "/backup/save.csv", "data".getBytes(StandardCharsets.UTF_8));
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "token").putExtra("UID", "1");
        app.pause().resume();
        // Waits for the upload to land before checking which thread reported it.
        assertEquals("data", uploaded(new File(dropbox.getRoot(), "backup/save.csv"), "data"));
        // The alert can come after the file is written, so the test polls again, up to 5 s.
        for (int n = 0; n < 500 && threads.isEmpty(); n++) Thread.sleep(10);
        // The test thread is Robolectric's UI thread, so a different name shows the upload left
        // it.
        assertNotEquals(Thread.currentThread().getName(), threads.get(0));
    }

    @Test
    public void uploadOverwritesTheBackup() throws Exception {
        Global global = signedIn();
        global.mNative.loginDropbox("key", "/backup/save.csv", "first".getBytes(StandardCharsets.UTF_8));
        // The first upload is polled for, since it may finish on another thread.
        assertEquals("first", uploaded(new File(dropbox.getRoot(), "backup/save.csv"), "first"));
        global.mNative.loginDropbox("key", "/backup/save.csv", "second".getBytes(StandardCharsets.UTF_8));
        // Read at once, without the polling used for the first upload, so the second upload must
        // have finished by the time loginDropbox returned.
        assertEquals("second", read(new File(dropbox.getRoot(), "backup/save.csv")));
    }

    @Test
    public void restoreDownloadsNewerFilesAndDeletesUnlistedOnes() throws Exception {
        Global global = signedIn();
        EngineWatch engine = new EngineWatch(global);
        File a = put("backup/a.csv", "a1");
        File b = put("backup/b.csv", "b1");
        put("backup/c.csv", "c1");
        // The app's download folder, where a restore writes its files.
        File down = new File(global.mNative.getDownloadTopPath());

        // the first restore: no file list stored yet, everything is new and stays
        assertEquals("callbackDropboxResult:true,a.csv<>b.csv<>c.csv<>", restore(global, engine));
        assertEquals("a1", read(new File(down, "a.csv")));
        assertEquals("b1", read(new File(down, "b.csv")));
        assertEquals("c1", read(new File(down, "c.csv")));

        // a.csv newer, b.csv gone from Dropbox, c.csv unchanged
        put("backup/a.csv", "a2");
        // Moved 10 s later, so it is clearly newer than the copy already downloaded.
        a.setLastModified(a.lastModified() + 10000);
        assertTrue(b.delete());
        // The list now holds the changed a.csv and the removed b.csv, but not the unchanged c.csv.
        assertEquals("callbackDropboxResult:true,a.csv<>b.csv<>", restore(global, engine));
        assertEquals("a2", read(new File(down, "a.csv")));
        // A file no longer on Dropbox is deleted from the download folder.
        assertFalse(new File(down, "b.csv").exists());
        assertEquals("c1", read(new File(down, "c.csv")));
    }

    private static String restore(Global global, EngineWatch engine) throws InterruptedException {
        // Clears earlier calls, so await finds this restore's result and not the previous one.
        engine.calls.clear();
        // the folder in another case than Dropbox's lower-case paths
        global.mNative.loginDropbox("key", "/Backup", null);
        return engine.await("callbackDropboxResult:");
    }
}
