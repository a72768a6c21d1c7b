// Stand-in for Amazon's in-app purchasing service (com.amazon.device.iap), which no registry
// serves. It reaches no store and answers unpaid, at once and on the caller's thread, to the
// registered listener: the user is a signed-in store user with no purchases, product data holds
// only the products a test listed with addProduct, and a purchase fails (INVALID_SKU for a product
// the store does not list) unless a test recorded it with recordPurchase. Nothing in the app calls
// those two. A fulfilment report changes nothing.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {

    private static final UserData STORE_USER = new UserData("stand-in-user", "US");
    private static final Map<String, Product> storeProducts = new HashMap<>();
    private static final Set<String> recordedPurchases = new HashSet<>();
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    /**
     * Test use only: lists a product in the stand-in store, so product data answers it.
     */
    public static synchronized void addProduct(Product product) {
        storeProducts.put(product.getSku(), product);
    }

    /**
     * Test use only: the next purchase of this SKU succeeds with a new receipt.
     */
    public static synchronized void recordPurchase(String sku) {
        recordedPurchases.add(sku);
    }

    /**
     * Test use only: empties the stand-in store, drops recorded purchases and the listener.
     */
    public static synchronized void reset() {
        storeProducts.clear();
        recordedPurchases.clear();
        listener = null;
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        RequestId requestId = new RequestId();
        PurchasingListener current = currentListener();
        if (current != null) {
            current.onUserDataResponse(new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, STORE_USER));
        }
        return requestId;
    }

    public static RequestId getProductData(Set<String> skus) {
        Map<String, Product> found = new HashMap<>();
        synchronized (PurchasingService.class) {
            for (String sku : skus) {
                if (storeProducts.containsKey(sku)) {
                    found.put(sku, storeProducts.get(sku));
                }
            }
        }
        PurchasingListener current = currentListener();
        if (current != null) {
            current.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found));
        }
        return new RequestId();
    }

    /**
     * The stand-in keeps no purchase history, so the answer holds no receipts.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId requestId = new RequestId();
        PurchasingListener current = currentListener();
        if (current != null) {
            current.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                    PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, STORE_USER, new ArrayList<Receipt>(), false));
        }
        return requestId;
    }

    public static RequestId purchase(String sku) {
        RequestId requestId = new RequestId();
        PurchaseResponse response;
        synchronized (PurchasingService.class) {
            if (recordedPurchases.remove(sku)) {
                Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, ProductType.SUBSCRIPTION, false);
                response = new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL, STORE_USER, receipt);
            } else if (!storeProducts.containsKey(sku)) {
                response = new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.INVALID_SKU, STORE_USER, null);
            } else {
                response = new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, STORE_USER, null);
            }
        }
        PurchasingListener current = currentListener();
        if (current != null) {
            current.onPurchaseResponse(response);
        }
        return requestId;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    private static synchronized PurchasingListener currentListener() {
        return listener;
    }
}
