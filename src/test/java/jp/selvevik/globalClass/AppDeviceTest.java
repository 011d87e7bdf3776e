/*
 * Checks how a starting app settles the device UUID. The app either makes a fresh random UUID or
 * takes one from a sibling app's reply to an ordered broadcast, then stores it in the engine table
 * and the shared id preferences and records a monthly boot mark. Each test first clears the
 * engine's stored UUID because that table lasts across tests, and then starts the app again.
 */
package jp.selvevik.globalClass;

import android.app.Application;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDeviceTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the app activity afresh and returns its Global.
     */
    static Global start() {
        return StartedApp.global(StartedApp.start().get());
    }

    // With no UUID in the engine and no sibling app, the start makes a device UUID, hands it to the engine,
    // keeps it for siblings and records this month's boot; the next start adopts the engine's UUID.
    @Test
    public void startMakesThenAdoptsTheDeviceUUID() {
        start().mNative.saveString("deviceUUID", ""); // the engine's table outlives a test
        Global fresh = start();
        // UUID.fromString throws unless the id is well formed, so this line also checks the
        // format.
        String id = UUID.fromString(fresh.deviceUUID).toString();
        SharedPreferences ids = app.getSharedPreferences("melriria.app.hitofude.id", 0);
        // One comparison shows that four places hold the same value: the engine table, the
        // engine's getUUID, the shared id preferences and the boot month.
        assertEquals(id + id + id + Game.getMonth(), fresh.mNative.loadString("deviceUUID") + fresh.mNative.getUUID()
                + ids.getString("id", null) + ids.getInt("BootM", -1));
        assertTrue(fresh.mNative.isBootThisMonth(app.getPackageName()));

        // A further start finds the id in the engine and keeps it.
        assertEquals(fresh.deviceUUID, start().deviceUUID);
    }

    // A sibling app answers the ordered broadcast with its id, BootM and package; the new app adopts that id and
    // records the sibling's boot month, which isBootThisMonth then reads.
    @Test
    public void siblingAnswersAndLendsItsUUID() {
        start().mNative.saveString("deviceUUID", "");
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = "melriria.app.puzzle";
        sibling.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).installPackage(sibling);
        // the sibling's receiver: Robolectric runs it in this app's context, so it answers from these prefs
        app.getSharedPreferences("melriria.app.hitofude.id", 0).edit().putString("id", "sibling-uuid").commit();
        app.registerReceiver(new DataBroadcastReceiver(), new IntentFilter("unused"));

        Global g = start();
        // The sibling's answer arrives through the main looper, so the ids are read only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sibling-uuid sibling-uuid", g.deviceUUID + " " + g.mNative.loadString("deviceUUID"));
        // The app's own preferences get this month's boot mark.
        assertEquals(Game.getMonth(), app.getSharedPreferences(app.getPackageName(), 0).getInt("BootM", -1));

        // isBootThisMonth reads the named package's preferences, which hold no BootM until the
        // next line writes one.
        assertFalse(g.mNative.isBootThisMonth("melriria.app.puzzle"));
        app.getSharedPreferences("melriria.app.puzzle", 0).edit().putInt("BootM", Game.getMonth()).commit();
        assertTrue(g.mNative.isBootThisMonth("melriria.app.puzzle"));
    }
}
