package app.account;

/**
 * One plan on offer: its retention in days (as text, for example "30"), the store's price text and
 * the store product id.
 */
public class ProductItem {

    public final String days;
    public final String price;
    public final String productId;

    public ProductItem(String days, String price, String productId) {
        this.days = days;
        this.price = price;
        this.productId = productId;
    }
}
