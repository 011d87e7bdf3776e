/*
 * Starts the real AppActivity under Robolectric and checks the Global it builds. The engine holds
 * the version code, and the GL view fills the display at its scale. Every helper object exists,
 * and the engine reports the same UUID as the device.
 */
package jp.selvevik.globalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melriria.app.hitofude.AppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appActivityStartsAWholeGlobal() {
        AppActivity activity = StartedApp.start().get();
        Global global = StartedApp.global(activity);

        // the engine is loaded and was handed the versionCode
        assertEquals(1, global.versionCode);
        assertEquals(1, global.mNative.loadInt("versionCode"));
        // the GL view fills the 2340x1080 display at scale 3.375
        assertSame(global.fLayout, global.glview.getParent());
        assertEquals(2340, global.glview.getLayoutParams().width);
        assertEquals(1080, global.glview.getLayoutParams().height);
        assertEquals(3.375f, global.glViewScale, 0.0001f);
        assertNotNull(global.game);
        assertNotNull(global.util);
        assertNotNull(global.adCtr);
        assertNotNull(global.sound);
        assertNotNull(global.store);
        assertNotNull(global.dropBoxUtil);
        assertNotNull(global.alarm);
        // The UUID the engine reports must equal the one stored on global.
        assertEquals(global.deviceUUID, global.mNative.getUUID());
    }
}
