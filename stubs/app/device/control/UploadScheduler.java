/*
 * Stand-in for DataTransport's WorkScheduler (the library is not served here). Only the members the code names.
 */
package app.device.control;

public interface UploadScheduler {
}
