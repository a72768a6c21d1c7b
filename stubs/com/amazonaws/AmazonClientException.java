// Stand-in for the AWS IoT SDK for Android (com.amazonaws:aws-android-sdk-iot): no cloud is reached.
package com.amazonaws;

public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public AmazonClientException(String message) {
        super(message);
    }
}
