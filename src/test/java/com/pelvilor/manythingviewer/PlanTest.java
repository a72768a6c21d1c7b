package com.pelvilor.manythingviewer;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.CameraSettingsManager;
import cloud.standin.CloudServer;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The plan screen shows the account's plan and the plans on offer; the store refuses a purchase. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    private CloudServer server;
    private ActivityMyPlan screen;

    @Before
    public void openPlanScreen() throws Exception {
        server = new CloudServer().start();
        SignedIn.pointAt(server);
        server.addAccount("owner@pelvilor.example", "password1");
        server.upgrades.put(new JSONObject().put("id", "1_30_Plan"));
        PurchasingService.reset();
        PurchasingService.addProduct(new Product("1_30_plan_sub", ProductType.SUBSCRIPTION, "1 camera, 30 days", "", "4.99"));
        SignedIn.logIn("owner@pelvilor.example", "password1");
        // Installed from the Amazon store: this test device has no Play services, which the Play store's billing needs.
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        screen = Robolectric.buildActivity(ActivityMyPlan.class).setup().get();
        assertTrue("the plans on offer never showed",
                Screens.waitFor(() -> screen.plansByCameraCount != null && subscriptionButton() != null, 10000));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheFreePlanAndThePlansOnOffer() {
        assertEquals(screen.getString(R.string.my_plan_free), screen.titleText.getText().toString());
        assertEquals("4.99", ((TextView) subscriptionButton()).getText().toString());
    }

    @Test
    public void refusedPurchaseLeavesThePlanFree() throws Exception {
        subscriptionButton().performClick();
        // The store answers; nothing is saved for the payment server and the plan stays free.
        Screens.waitFor(() -> false, 2000);
        assertNull(CameraSettingsManager.remotePrefs().getString("purchaseDetails", null));
        assertTrue(screen.isFreeAccount);
        assertEquals(screen.getString(R.string.my_plan_free), screen.titleText.getText().toString());
    }

    private View subscriptionButton() {
        return find(screen.subscriptionList);
    }

    private static View find(View view) {
        if (view != null && view.getId() == R.id.subscriptionButton) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

