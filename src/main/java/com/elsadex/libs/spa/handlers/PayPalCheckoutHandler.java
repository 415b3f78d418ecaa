/*
 * Runs a PayPal checkout through Braintree's PayPalClient and reports the outcome to a
 * BraintreeCheckoutListener. The constructor registers this handler as the client's listener, so
 * startCheckoutProcess is called on an already built handler and the client answers through
 * onPayPalSuccess or onPayPalFailure. On success the buyer and billing details are flattened into
 * a string map. On failure Braintree errors become a BraintreeStatus carrying a tree of
 * BraintreeFieldError.
 */
package com.elsadex.libs.spa.handlers;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.BraintreeError;
import com.braintreepayments.api.ErrorWithResponse;
import com.braintreepayments.api.PayPalAccountNonce;
import com.braintreepayments.api.PayPalCheckoutRequest;
import com.braintreepayments.api.PayPalClient;
import com.braintreepayments.api.PayPalListener;
import com.braintreepayments.api.PostalAddress;
import com.braintreepayments.api.UserCanceledException;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.models.BraintreeFieldError;
import com.elsadex.libs.spa.models.BraintreeStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayPalCheckoutHandler implements PayPalListener {

    private final AppCompatActivity activity;
    private final String currency, transactionAmount;
    private final BraintreeCheckoutListener listener;

    private final PayPalClient payPalClient;

    public PayPalCheckoutHandler(AppCompatActivity activity, PayPalClient payPalClient,
                                 String transactionAmount,
                                 String currency, BraintreeCheckoutListener listener) {
        this.activity = activity;
        this.currency = currency;
        this.transactionAmount = transactionAmount;
        this.listener = listener;
        this.payPalClient = payPalClient;
        // Without this registration the results of tokenizePayPalAccount would never reach this
        // handler.
        this.payPalClient.setListener(this);
    }

    public void startCheckoutProcess() {
        PayPalCheckoutRequest request = new PayPalCheckoutRequest(transactionAmount);
        request.setCurrencyCode(currency);
        // The amount string goes into the request unchanged, and the "authorize" intent asks
        // PayPal to authorize that amount in the given currency rather than capture it.
        request.setIntent("authorize");

        // Starts the PayPal flow from the activity; the result arrives later through the
        // PayPalListener callbacks below.
        payPalClient.tokenizePayPalAccount(activity, request);
    }

    /**
     * Converts a Braintree error and its nested errors recursively into a BraintreeFieldError
     * tree. An error with no nested errors becomes a plain message/field node; otherwise each
     * nested error is converted first and attached as a child, so an error on "creditCard" with
     * one nested "number" error yields one node with one child.
     */
    private BraintreeFieldError createFieldErrorHelper(BraintreeError baseError) {
        if (baseError.getFieldErrors().size() == 0) {
            return new BraintreeFieldError(baseError.getMessage(), baseError.getField());
        }

        ArrayList<BraintreeFieldError> fieldErrors = new ArrayList<BraintreeFieldError>();
        for (BraintreeError error : baseError.getFieldErrors()) {
            fieldErrors.add(createFieldErrorHelper(error));
        }

        return new BraintreeFieldError(baseError.getMessage(), baseError.getField(), fieldErrors);
    }

    @Override
    public void onPayPalSuccess(PayPalAccountNonce payPalAccountNonce) {
        String nonceVal = payPalAccountNonce.getString();

        String firstName = payPalAccountNonce.getFirstName();
        String lastName = payPalAccountNonce.getLastName();
        String phoneNumber = payPalAccountNonce.getPhone();
        String email = payPalAccountNonce.getEmail();

        // Customer's billing address
        PostalAddress billingAddress = payPalAccountNonce.getBillingAddress();
        String street = billingAddress.getStreetAddress();
        String street2 = billingAddress.getExtendedAddress();
        String city = billingAddress.getLocality();
        String state = billingAddress.getRegion();
        String zip = billingAddress.getPostalCode();

        // These keys are the contract with the listener: "line1" and "line2" hold the street and
        // extended address, and "cost" echoes the amount this handler was built with, not a value
        // read from the nonce.
        Map<String, String> informationMap = new HashMap<>();
        informationMap.put("nonceValue", nonceVal);
        informationMap.put("firstName", firstName);
        informationMap.put("lastName", lastName);
        informationMap.put("phoneNumber", phoneNumber);
        informationMap.put("email", email);
        informationMap.put("line1", street);
        informationMap.put("line2", street2);
        informationMap.put("city", city);
        informationMap.put("state", state);
        informationMap.put("zip", zip);
        informationMap.put("cost", transactionAmount);

        // The one-argument status gets an empty message, status code -1 and no field errors.
        listener.finishedCheckout(new BraintreeStatus(true), informationMap);
    }

    @Override
    public void onPayPalFailure(Exception error) {
        BraintreeStatus status;
        // A user cancel is reported as finishedCheckout(null, null), so listeners must read a null
        // status as a cancel rather than a failure.
        if (error instanceof UserCanceledException) {
            listener.finishedCheckout(null, null);
            return;
        } else if (error instanceof ErrorWithResponse) {
            ErrorWithResponse errWithResponse = (ErrorWithResponse) error;

            // Only the top-level field errors are walked here; deeper nesting is handled by
            // createFieldErrorHelper.
            ArrayList<BraintreeFieldError> fieldErrors = new ArrayList<BraintreeFieldError>();
            for (BraintreeError baseError : errWithResponse.getFieldErrors()) {
                fieldErrors.add(createFieldErrorHelper(baseError));
            }
            status = new BraintreeStatus(false, errWithResponse.getMessage(),
                    errWithResponse.getStatusCode(),
                    errWithResponse.getErrorResponse(),
                    fieldErrors);


        } else {
            // Any other exception is reported with this fixed message, status code -1 and no field
            // errors; the exception's own message is not passed on.
            status = new BraintreeStatus(false, "Non-user data error");
        }

        // Both failure branches that reach here pass a null information map.
        listener.finishedCheckout(status, null);
    }

}
