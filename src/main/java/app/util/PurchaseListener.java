/*
 * Receives the Amazon in-app purchasing callbacks and routes their results into PurchaseManager
 * and the plan screen. Product data is sorted by key and grouped by its leading digit into the
 * manager's plansByGroup, which the screen then shows; receipts from purchases and purchase
 * updates go to handleReceipt; user data sets the manager's user and then requests purchase
 * updates. On FAILED or NOT_SUPPORTED the product, update and user requests are retried after 1000
 * ms through tasks built on the screen. Every branch that uses host casts it to ActivityMyPlan, so
 * it must be that activity.
 */
package app.util;

import app.account.ProductItem;
import app.ui.PurchaseProductDataTask;
import app.ui.PurchaseUpdatesTask;
import app.ui.PurchaseUserDataTask;

import android.os.Handler;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class PurchaseListener implements PurchasingListener {
    public final PurchaseManager manager;
    public PlanView host;

    /**
     * Has no methods; it only gives the host field a type.
     */
    public interface PlanView {
    }

    public PurchaseListener(PurchaseManager purchaseManager, PlanView planView) {
        this.manager = purchaseManager;
        this.host = planView;
    }

    /**
     * Success fills plansByGroup and rebuilds the screen's list; failure retries the product
     * request.
     */
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
        ProductDataResponse.RequestStatus requestStatus = productDataResponse.getRequestStatus();
        Objects.toString(requestStatus);
        switch (requestStatus) {
            case SUCCESSFUL:
                Map<String, Product> productData = productDataResponse.getProductData();
                for (Map.Entry<String, Product> entry : productData.entrySet()) {
                    entry.getKey();
                }
                productData.toString();
                PurchaseManager purchaseManager = this.manager;
                Objects.requireNonNull(purchaseManager);
                // ProductIdComparator sorts the keys numerically by their underscore parts, so
                // keys sharing a leading digit arrive together and the loop below opens a new
                // group only when that digit changes.
                TreeMap treeMap = new TreeMap(new ProductIdComparator(purchaseManager));
                treeMap.putAll(productData);
                int i = 0;
                List<ProductItem> arrayList = null;
                for (String str : (Set<String>) treeMap.keySet()) {
                    // Only the first character is read, so the group number is a single digit.
                    int numericValue = Character.getNumericValue(str.charAt(0));
                    // Each change of digit creates a fresh list and puts it in plansByGroup under
                    // that digit; following keys with the same digit add to it.
                    if (numericValue != i) {
                        arrayList = new ArrayList<>();
                        purchaseManager.plansByGroup.put(Integer.valueOf(numericValue), arrayList);
                        i = numericValue;
                    }
                    Product product2 = (Product) productData.get(str);
                    // The plan name is the text from index 2 up to the next underscore: key
                    // "3_10_monthly" gives "10". Keys need that second underscore, since indexOf
                    // returns -1 otherwise and substring throws.
                    String substring = str.substring(2, str.indexOf(95, 2));
                    String sku = product2.getSku();
                    String price = product2.getPrice();
                    ProductItem productItem = new ProductItem(substring, price, sku);
                    arrayList.add(productItem);
                    String.format("Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", new Object[]{product2.getTitle(), product2.getProductType(), product2.getSku(), product2.getPrice(), product2.getDescription()});
                }
                // The plan map is read from the activity's own amazonHelper field, not from
                // this.manager, before buildSubscriptionList redraws the list.
                ActivityMyPlan activityMyPlan = (ActivityMyPlan) this.host;
                activityMyPlan.plansByCameraCount = activityMyPlan.amazonHelper.plansByGroup;
                activityMyPlan.buildSubscriptionList();
                return;
            case FAILED:
            case NOT_SUPPORTED:
                ActivityMyPlan activityMyPlan2 = (ActivityMyPlan) this.host;
                Objects.requireNonNull(activityMyPlan2);
                // Retries by posting PurchaseProductDataTask to a Handler on the current thread's
                // looper after 1000 ms.
                new Handler().postDelayed(new PurchaseProductDataTask(activityMyPlan2), 1000);
                return;
            default:
                return;
        }
    }

    /**
     * Already-purchased and invalid-SKU answers become a dialog with id 0; success hands the
     * receipt to the manager; FAILED and NOT_SUPPORTED show nothing and are not retried.
     */
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        String skus;
        String requestId;
        purchaseResponse.getRequestId().toString();
        purchaseResponse.getUserData().getUserId();
        PurchaseResponse.RequestStatus requestStatus = purchaseResponse.getRequestStatus();
        Objects.toString(requestStatus);
        switch (requestStatus) {
            case ALREADY_PURCHASED:
                // Here requestId holds the dialog title and skus its message.
                requestId = "Purchase Error";
                skus = "This product has already been purchased on this account";
                break;
            case INVALID_SKU:
                requestId = "Purchase Error";
                skus = "This product is currently unavailable";
                break;
            // Only the receipt and user data go on; handleReceipt acts on subscription receipts
            // alone.
            case SUCCESSFUL:
                Receipt receipt2 = purchaseResponse.getReceipt();
                Objects.toString(receipt2.toJSON());
                PurchaseManager purchaseManager = this.manager;
                purchaseResponse.getRequestId().toString();
                purchaseManager.handleReceipt(receipt2, purchaseResponse.getUserData());
                return;
            case FAILED:
            case NOT_SUPPORTED:
                PurchaseManager purchaseManager2 = this.manager;
                Objects.requireNonNull(purchaseManager2);
                return;
            default:
                return;
        }
        ((ActivityMyPlan) this.host).showDialog(requestId, skus, 0);
    }

    /**
     * Success sets the user before any receipt is handled, then passes each receipt to the
     * manager; failure retries through PurchaseUpdatesTask after 1000 ms.
     */
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Objects.toString(purchaseUpdatesResponse.getRequestId());
        Objects.toString(purchaseUpdatesResponse.getRequestStatus());
        purchaseUpdatesResponse.getUserData().getUserId();
        PurchaseUpdatesResponse.RequestStatus requestStatus = purchaseUpdatesResponse.getRequestStatus();
        switch (requestStatus) {
            case SUCCESSFUL:
                this.manager.setUser(purchaseUpdatesResponse.getUserData().getUserId(), purchaseUpdatesResponse.getUserData().getMarketplace());
                for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                    PurchaseManager purchaseManager = this.manager;
                    purchaseUpdatesResponse.getRequestId().toString();
                    purchaseManager.handleReceipt(receipt, purchaseUpdatesResponse.getUserData());
                }
                // hasMore means the results are paged; getPurchaseUpdates(false) asks for the next
                // page, which comes back through another call of this method.
                if (purchaseUpdatesResponse.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                    return;
                }
                return;
            case FAILED:
            case NOT_SUPPORTED:
                ActivityMyPlan activityMyPlan = (ActivityMyPlan) this.host;
                Objects.requireNonNull(activityMyPlan);
                new Handler().postDelayed(new PurchaseUpdatesTask(activityMyPlan), 1000);
                return;
            default:
                return;
        }
    }

    /**
     * Success records the user, marks the screen logged in and starts the purchase-updates request
     * answered in onPurchaseUpdatesResponse.
     */
    public void onUserDataResponse(UserDataResponse userDataResponse) {
        Objects.toString(userDataResponse.getRequestId());
        Objects.toString(userDataResponse.getRequestStatus());
        UserDataResponse.RequestStatus requestStatus = userDataResponse.getRequestStatus();
        switch (requestStatus) {
            case SUCCESSFUL:
                userDataResponse.getUserData().getUserId();
                userDataResponse.getUserData().getMarketplace();
                this.manager.setUser(userDataResponse.getUserData().getUserId(), userDataResponse.getUserData().getMarketplace());
                ((ActivityMyPlan) this.host).amazonLoggedIn = true;
                PurchasingService.getPurchaseUpdates(false);
                return;
            case FAILED:
            case NOT_SUPPORTED:
                requestStatus.toString();
                // Failure drops any stored UserSession, marks the screen logged out and retries
                // the user request after 1000 ms.
                this.manager.setUser(null, null);
                ActivityMyPlan activityMyPlan = (ActivityMyPlan) this.host;
                activityMyPlan.amazonLoggedIn = false;
                new Handler().postDelayed(new PurchaseUserDataTask(activityMyPlan), 1000);
                return;
            default:
                return;
        }
    }
}
