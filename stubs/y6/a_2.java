/*
 * Stand-in for Crashlytics' AppData (the library is not served here). Only the members the code names.
 */
package y6;

public class a_2 {
    /** The build id. */
    public String b;

    public a_2(String appId, String buildId, String installerPackage, String packageName, String versionCode, String versionName, v6.c_2 versionProvider) {
        this.b = buildId;
    }
}
