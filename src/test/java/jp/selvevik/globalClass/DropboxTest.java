package jp.selvevik.globalClass;

import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11 through Native.loginDropbox, signed in, against the local Dropbox replacement (stubs/java/localdropbox). */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    @Rule
    public TemporaryFolder dropbox = new TemporaryFolder();

    private Global signedIn() {
        Global global = StartedApp.global(StartedApp.start().get());
        PreferenceManager.getDefaultSharedPreferences(global.activity).edit().putString("access_token", "token")
                .putString("dropbox_local_folder", dropbox.getRoot().getPath()).commit();
        return global;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private File put(String path, String text) throws Exception {
        File file = new File(dropbox.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void uploadOverwritesTheBackup() throws Exception {
        Global global = signedIn();
        global.mNative.loginDropbox("key", "/backup/save.csv", "first".getBytes(StandardCharsets.UTF_8));
        assertEquals("first", read(new File(dropbox.getRoot(), "backup/save.csv")));
        global.mNative.loginDropbox("key", "/backup/save.csv", "second".getBytes(StandardCharsets.UTF_8));
        assertEquals("second", read(new File(dropbox.getRoot(), "backup/save.csv")));
    }

    @Test
    public void restoreDownloadsNewerFilesAndDeletesUnlistedOnes() throws Exception {
        Global global = signedIn();
        EngineWatch engine = new EngineWatch(global);
        File a = put("backup/a.csv", "a1");
        File b = put("backup/b.csv", "b1");
        put("backup/c.csv", "c1");
        File down = new File(global.mNative.getDownloadTopPath());

        // the first restore: no file list stored yet, everything is new and stays
        assertEquals("callbackDropboxResult:true,a.csv<>b.csv<>c.csv<>", restore(global, engine));
        assertEquals("a1", read(new File(down, "a.csv")));
        assertEquals("b1", read(new File(down, "b.csv")));
        assertEquals("c1", read(new File(down, "c.csv")));

        // a.csv newer, b.csv gone from Dropbox, c.csv unchanged
        put("backup/a.csv", "a2");
        a.setLastModified(a.lastModified() + 10000);
        assertTrue(b.delete());
        assertEquals("callbackDropboxResult:true,a.csv<>b.csv<>", restore(global, engine));
        assertEquals("a2", read(new File(down, "a.csv")));
        assertFalse(new File(down, "b.csv").exists());
        assertEquals("c1", read(new File(down, "c.csv")));
    }

    private static String restore(Global global, EngineWatch engine) throws InterruptedException {
        engine.calls.clear();
        global.mNative.loginDropbox("key", "/backup", null);
        return engine.await("callbackDropboxResult:");
    }
}
