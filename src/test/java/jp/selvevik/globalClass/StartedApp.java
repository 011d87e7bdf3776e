package jp.selvevik.globalClass;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import melriria.app.hitofude.AppActivity;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app the way Android launches it, with the billing stand-in as the host's service. */
public class StartedApp {
    public static final BillingServiceStandIn billing = new BillingServiceStandIn();

    public static ActivityController<AppActivity> start() {
        // Registered before setup(), so any bind with this action and package reaches billing,
        // whether it happens during the start or later.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), billing);
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** The Global that the started activity built. */
    public static Global global(Activity activity) {
        return activity.global;
    }
}
