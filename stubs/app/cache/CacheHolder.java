/*
 * Stand-in for ExoPlayer's cache holder handed to a binder (the library is not served here). Only the members the code names.
 */
package app.cache;

public class CacheHolder {
}
