package com.elsadex.libs.spa.models;

/** Payment methods the page can ask the app to run; the name goes back to the page. */
public enum PaymentType {
    PAYPALEXPRESS
}
