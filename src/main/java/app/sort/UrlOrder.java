package app.sort;

import app.util.AppUtils;

import java.util.Comparator;

/**
 * Orders device service addresses: IPv4 addresses before IPv6 ones, each group by text.
 */
public final class UrlOrder {

    public static final Comparator<String> COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            boolean lhsIpv4 = AppUtils.isValidHost(lhs);
            boolean rhsIpv4 = AppUtils.isValidHost(rhs);
            if (lhsIpv4 != rhsIpv4) {
                return lhsIpv4 ? -1 : 1;
            }
            return lhs.compareTo(rhs);
        }
    };
}
