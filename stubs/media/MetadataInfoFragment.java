/*
 * Stand-in for ExoPlayer's metadata output bound by a binder (the library is not served here). Only the members the code names.
 */
package media;

public class MetadataInfoFragment {
}
