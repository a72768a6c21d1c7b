/*
 * Holds a mutable list of adapter-item pairs that starts empty.
 */
package app.recycler.wrap;

import java.util.ArrayList;
import java.util.List;

public class ItemBucket {
    public List<AdapterItem> items = new ArrayList<AdapterItem>();
}
