// Stand-in for Amazon's in-app purchasing fulfilment result (com.amazon.device.iap.model), which
// no registry serves.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
