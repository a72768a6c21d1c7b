/*
 * Stand-in for Crashlytics' CrashlyticsReport.Session.Event.Application.Execution.BinaryImage (the library is not served here). Only the members the code names.
 */
package crash;

public class BinaryImage {
    public BinaryImage(Long baseAddress, Long size, String name, String uuid, Object unused) {
    }
}
