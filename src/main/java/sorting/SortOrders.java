package sorting;

import app.britetor.BritetorItem;

import java.util.Comparator;

/**
 * Orders of the analysis results lists.
 */
public final class SortOrders {

    /**
     * Most frequent first; equal counts by value.
     */
    public static final Comparator<BritetorItem> britetorItemOrder = new Comparator<BritetorItem>() {
        @Override
        public int compare(BritetorItem lhs, BritetorItem rhs) {
            if (lhs.count != rhs.count) {
                return lhs.count > rhs.count ? -1 : 1;
            }
            return String.valueOf(lhs.value).compareTo(String.valueOf(rhs.value));
        }
    };
}
