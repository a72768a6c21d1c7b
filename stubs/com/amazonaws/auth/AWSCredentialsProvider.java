// Stand-in for the AWS IoT SDK for Android (com.amazonaws:aws-android-sdk-iot): no cloud is reached.
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
    AWSCredentials getCredentials();

    void refresh();
}
