/*
 * Stand-in for Firebase's FirebaseInstallationsApi (the library is not served here). Only the members the code names.
 */
package s7;

public interface d_2 {
}
