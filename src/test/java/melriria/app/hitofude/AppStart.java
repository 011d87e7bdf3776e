package melriria.app.hitofude;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvevik.globalClass.Global;
import jp.selvevik.globalClass.StartedApp;

/** The start: runs AppActivity under Robolectric and prints what started. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        AppActivity activity = StartedApp.start().get();
        Global global = StartedApp.global(activity);
        System.out.println("Started " + activity.getClass().getName() + " version " + global.versionName + " (" + global.versionCode + ")");
        System.out.println("display " + global.android_windowSizeX + "x" + global.android_windowSizeY
                + ", logical " + global.windowSizeX + "x" + global.windowSizeY + ", scale " + global.glViewScale
                + ", GL view " + global.glViewSizeX + "x" + global.glViewSizeY
                + " at offset " + global.glViewCenterOffsetX + "," + global.glViewCenterOffsetY);
        System.out.println("device UUID " + global.deviceUUID);
        // String concatenation prints any helper the start left unbuilt as null.
        System.out.println("built: native " + global.mNative + ", game " + global.game + ", utility " + global.util
                + ", ads " + global.adCtr + ", sound " + global.sound + ", store " + global.store
                + ", dropbox " + global.dropBoxUtil + ", alarm " + global.alarm);
    }
}
