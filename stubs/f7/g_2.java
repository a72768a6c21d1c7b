/*
 * Stand-in for Crashlytics' SettingsRequest (the library is not served here). Only the members the code names.
 */
package f7;

public class g_2 {
    /** The instance id. */
    public String f;

    public g_2(String appId, String deviceModel, String osBuildVersion, String osDisplayVersion, y6.d0_2 idManager, String instanceId, String versionName, String versionCode, int deliveryMechanism) {
        this.f = instanceId;
    }
}
