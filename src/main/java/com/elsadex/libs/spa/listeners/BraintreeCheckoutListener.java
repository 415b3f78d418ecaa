package com.elsadex.libs.spa.listeners;

import com.elsadex.libs.spa.models.BraintreeStatus;

import java.util.Map;

/**
 * Gets the outcome of a PayPal checkout. A cancel arrives as a null status with null details.
 */
public interface BraintreeCheckoutListener {
    void finishedCheckout(BraintreeStatus status, Map<String, String> details);
}
