package jp.selvevik.globalClass.purchase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.selvevik.globalClass.StartedApp;
import melriria.app.hitofude.AppActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Lives in Purchase's package, whose state fields are package-private. */
@RunWith(RobolectricTestRunner.class)
public class AppPurchaseTest {
    /**
     * Binds, then waits for the connection. Idling the main looper delivers the bind, and
     * initState is then polled every 10 ms, at most 500 times (about 5 s), while it is still 1. It
     * can return with initState still 1, and the caller's asserts then fail.
     */
    static Purchase bound(AppActivity a) throws InterruptedException {
        Purchase store = StartedApp.global(a).store;
        store.bindService();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && store.initState == 1; i++) Thread.sleep(10); // checked on its own thread
        return store;
    }

    // The engine binds billing, reads item details and purchases (none), and starts a purchase, which the host
    // refuses: the error comes back for the item and nothing is bought.
    @Test
    public void refusedPurchaseUnlocksNothing() throws Exception {
        AppActivity a = StartedApp.start().get();
        Purchase store = bound(a);
        assertEquals(2, store.initState);
        assertEquals(0, store.getSkuDetails(new String[]{"stage_pack"}).length);
        assertEquals(0, store.getAllPurchaseItem());
        assertTrue(store.purchaseDataList.isEmpty());

        store.startPlayBillingActivity("stage_pack");
        assertTrue(store.isPurchaseScene);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayBillingActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the billing activity is built from it
        // here.
        ActivityController<PlayBillingActivity> bill = Robolectric.buildActivity(PlayBillingActivity.class, started).create();
        assertTrue(bill.get().isFinishing());
        assertEquals("stage_pack 4", store.errorItemID + " " + store.errorCode);
        assertFalse(store.isPurchaseScene);
        assertNull(store.resultPurchaseData);
        bill.destroy();
        assertEquals("stage_pack", store.onGotoHomeAndDestroyItemID);
    }

    // The buy screen's answers: bought, refused, cancelled, and a result not for the store.
    @Test
    public void buyScreenAnswers() throws Exception {
        Purchase store = bound(StartedApp.start().get());
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{data}").putExtra("INAPP_DATA_SIGNATURE", "sig");
        assertTrue(store.onActivityResult(1001, Activity.RESULT_OK, bought, screen, "a"));
        assertEquals("{data} sig", store.resultPurchaseData + " " + store.resultSignature);
        // Under RESULT_OK, a nonzero RESPONSE_CODE is stored as the item's error rather than as
        // purchase data.
        assertTrue(store.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7), screen, "b"));
        assertEquals("b 7", store.errorItemID + " " + store.errorCode);
        // A cancel with no intent is recorded as error 1 for the item.
        assertTrue(store.onActivityResult(1001, Activity.RESULT_CANCELED, null, screen, "c"));
        assertEquals("c 1", store.errorItemID + " " + store.errorCode);
        assertFalse(store.onActivityResult(77, Activity.RESULT_OK, null, screen, "d"));
        assertTrue(screen.isFinishing());
    }

    // A host that does not support billing leaves the store unready.
    @Test
    public void unsupportedBillingStaysUnready() throws Exception {
        AppActivity a = StartedApp.start().get();
        CountDownLatch asked = new CountDownLatch(1);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Registered again after the start, so this bindService reaches a host whose support check
        // answers 3.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"),
                new BillingServiceStandIn() {
                    @Override public int isBillingSupported(int apiVersion, String packageName, String type) { asked.countDown(); return 3; }
                });
        Purchase store = StartedApp.global(a).store;
        store.bindService();
        shadowOf(Looper.getMainLooper()).idle();
        // The latch shows the check ran off the test thread; the short sleep gives the store time
        // to act on the answer before initState is read.
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        assertEquals(1, store.initState);
    }
}
