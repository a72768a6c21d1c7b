package installhost;

import androidx.fragment.app.Fragment;

/**
 * Activity that hosts the setup fragments; each fragment registers itself here when it resumes.
 */
public interface EvviNorHost {
    void setCurrentFragment(Fragment fragment);
}
