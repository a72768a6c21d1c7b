/*
 * Stand-in for Firebase's LibraryVersionComponent.VersionExtractor (device type) (the library is not served here). Only the members the code names.
 */
package helpers;

public interface TypeDetector {
    String detectDeviceType(Object context);
}
