/*
 * Five constants naming why a location fix did not succeed.
 */
package com.elsadex.libs.spa.models;

public enum LocationFixFailReason {
    ERROR,
    PERMISSION_DENIED,
    PERMISSION_DENIED_NEVER_ASK_AGAIN,
    SERVICES_DISABLED,
    GPS_ONLY
}
