/*
 * Orders product keys of the form number_number by the float value of the first underscore part,
 * then the second, then the whole key as text.
 */
package app.util;

import java.util.Comparator;

public class ProductIdComparator implements Comparator {

    public ProductIdComparator(PurchaseManager purchaseManager) {
    }

    public int compare(Object obj, Object obj2) {
        String[] split = obj.toString().split("_");
        String[] split2 = obj2.toString().split("_");
        // Both keys are fully parsed first: a key with no underscore throws at split[1], and a
        // non-numeric part throws NumberFormatException. "1_5" against "3_2" returns -1.
        float floatValue = Float.valueOf(split[0]).floatValue();
        float floatValue2 = Float.valueOf(split2[0]).floatValue();
        float floatValue3 = Float.valueOf(split[1]).floatValue();
        float floatValue4 = Float.valueOf(split2[1]).floatValue();
        if (floatValue > floatValue2) {
            return 1;
        }
        // When the first parts are neither greater, less nor equal (a NaN), the result is 0.
        if (!(floatValue < floatValue2)) {
            // With equal first parts the second decides: "2_10" against "2_5" gives 1; with both
            // equal the whole keys are compared as text.
            return floatValue == floatValue2 ? floatValue3 > floatValue4 ? 1 : floatValue3 < floatValue4 ? -1 : obj.toString().compareTo(obj2.toString()) : 0;
        }
        return -1;
    }
}
