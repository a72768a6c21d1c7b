/*
 * Stand-in for mobile-ffmpeg's ExecuteCallback (the library is not served here). Only the members the code names.
 */
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
