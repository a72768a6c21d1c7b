package base;

import androidx.fragment.app.Fragment;

import app.ui.BaseCameraActivity;
import app.ui.BaseFragment;
import contracts.Callbacks;
import installhost.EvviNorHost;

/**
 * Activity that shows one fragment at a time through replaceFragment; the shown fragment registers
 * itself as current when it resumes.
 */
public abstract class FragmentHostActivity extends BaseCameraActivity implements EvviNorHost, Callbacks {

    @Override
    public void setCurrentFragment(Fragment fragment) {
        currentFragment = (BaseFragment) fragment;
    }

    @Override
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
