package app.license;

import java.util.HashMap;
import java.util.Map;

/**
 * The account's recording licences as the authenticator's /account/{uid}/licenses answer lists
 * them: for each resolution (for example "1080P"), how many cameras it covers and how many use it.
 */
public class License {

    public static class Resolution {
        public int total;
        public int used;
    }

    public Map<String, Resolution> resolutions = new HashMap<>();

    public Map<String, Resolution> getResolutions() {
        return resolutions;
    }
}
