/*
 * Holds no data; toString always returns the same fixed text.
 */
package app.util;

public class PurchaseInfo {

    public String toString() {
        return "PurchaseInfo(type:null):null";
    }
}
