package comparators;

import app.device.CaDeviceLookup;

import java.util.Comparator;

/**
 * Orders a device's channels by channel number (slotIndex), e.g. "2" before "10".
 */
public class SubscriberComparator implements Comparator<CaDeviceLookup> {

    public static final SubscriberComparator NATURAL_ORDER = new SubscriberComparator();

    @Override
    public int compare(CaDeviceLookup first, CaDeviceLookup second) {
        return Integer.compare(Integer.parseInt(first.slotIndex), Integer.parseInt(second.slotIndex));
    }
}
