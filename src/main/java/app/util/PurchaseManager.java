/*
 * Keeps the current store user and the plan groups built from product data, and saves subscription
 * receipts. handleReceipt passes subscription receipts that are not canceled to savePurchase,
 * which writes a comma-separated record under purchaseDetails in the remote preferences. It then
 * either starts a PurchaseRequestTask on a new thread or tells the plan screen the purchase was
 * saved, chosen by ActivityMyPlan.purchaseInProgress.
 */
package app.util;

import app.account.CameraSettingsManager;
import app.account.ProductItem;
import app.stream.LoginSession;
import app.text.StringJoin;
import app.ui.DrmFactory;
import app.ui.PlanCallback;

import android.app.Activity;
import android.content.SharedPreferences;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;
import com.pelvilor.manythingviewer.Activities.PurchaseFulfillmentListener;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import media.UserSession;

public class PurchaseManager {
    public PurchaseHost host;
    /**
     * Group numbers in ascending order, each mapped to its ProductItem list; PurchaseListener
     * fills it from product data.
     */
    public Map<Integer, List<ProductItem>> plansByGroup = new TreeMap<>();
    public UserSession userSession;

    public interface PurchaseHost {
    }

    public PurchaseManager(Activity activity, PurchaseHost purchaseHost) {
        this.host = purchaseHost;
    }

    public void setUser(String str, String str2) {
        if (str == null) {
            if (this.userSession != null) {
                this.userSession = null;
            }
        } else if (this.userSession == null || !str.equals((String) this.userSession.userId)) {
            this.userSession = new UserSession(str, str2, 6);
        }
    }

    public void handleReceipt(Receipt receipt, UserData userData) {
        switch (receipt.getProductType()) {
            case SUBSCRIPTION:
                try {
                    // Canceled subscriptions are skipped, and any Throwable from saving is caught
                    // and ignored.
                    if (!receipt.isCanceled()) {
                        receipt.getSku();
                        Objects.toString(receipt.toJSON());
                        Objects.toString(userData.toJSON());
                        savePurchase(receipt.getSku(), receipt, userData);
                    }
                } catch (Throwable unused) {
                }
                return;
            default:
                return;
        }
    }

    public final void savePurchase(String str, Receipt receipt, UserData userData) {
        // host must be a PlanCallback; its plan field is the screen told about the result.
        ActivityMyPlan activityMyPlan = ((PlanCallback) this.host).plan;
        boolean unused = ActivityMyPlan.purchaseInProgress;
        String receiptId = receipt.getReceiptId();
        SharedPreferences.Editor edit = CameraSettingsManager.remotePrefs().edit();
        // The record starts from DrmFactory.buildPair(receiptId, ",") and goes on with the login
        // user id, sku, store user id, marketplace, "new" and the current time in milliseconds,
        // joined by commas.
        StringBuilder builder = DrmFactory.buildPair(receiptId, ",");
        StringJoin.appendAll(builder, LoginSession.instance.userId, ",", str, ",");
        builder.append(userData.getUserId());
        builder.append(",");
        builder.append(userData.getMarketplace());
        builder.append(",");
        builder.append("new");
        builder.append(",");
        builder.append(System.currentTimeMillis());
        edit.putString("purchaseDetails", builder.toString());
        // commit writes synchronously, so the record is stored before the request thread starts.
        edit.commit();
        if (!ActivityMyPlan.purchaseInProgress) {
            new Thread(new ActivityMyPlan.PurchaseRequestTask(str, receipt.getReceiptId(), userData.getUserId(), userData.getMarketplace(), "new", new PurchaseFulfillmentListener(activityMyPlan, receipt))).start();
        } else {
            activityMyPlan.onPurchaseSaved();
        }
    }
}
