/*
 * Stand-in for Firebase Crashlytics' CrashlyticsRegistrar (the library is not served here). Only the members the code names.
 */
package com.google.firebase.crashlytics;

public class CrashlyticsRegistrar {
}
