/*
 * Stand-in for Crashlytics' report sender (the library is not served here). Only the members the code names.
 */
package app.download;

public class DownloadContext {
}
