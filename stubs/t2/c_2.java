/*
 * Stand-in for Crashlytics' CrashlyticsFileMarker as R8 merged it (the library is not served here). Only the members the code names.
 */
package t2;

public class c_2 {
    public final String name;

    public c_2(String name, d7.d_2 fileStore, int kind) {
        this.name = name;
    }

    public java.io.File c() {
        return new java.io.File(name);
    }
}
