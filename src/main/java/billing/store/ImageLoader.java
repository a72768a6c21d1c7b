package billing.store;

import java.util.HashMap;
import java.util.Map;

import app.util.PurchaseInfo;

/**
 * The store purchases known to the plan screen, keyed by lower-case product id.
 */
public class ImageLoader {

    public final Map<String, PurchaseInfo> purchases = new HashMap<>();
    public final int type;

    public ImageLoader(int type) {
        this.type = type;
    }
}
