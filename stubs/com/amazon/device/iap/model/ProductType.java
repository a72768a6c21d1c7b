// Stand-in for Amazon's in-app purchasing product type (com.amazon.device.iap.model), which no
// registry serves.
package com.amazon.device.iap.model;

public enum ProductType {
    SUBSCRIPTION
}
