package contracts;

import androidx.fragment.app.Fragment;

/**
 * Host of the setup fragments. A fragment shows dialogs only while it is the host's current one.
 */
public interface Callbacks {
    Fragment getCurrentFragment();
}
