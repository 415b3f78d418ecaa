package com.elsadex.libs.spa;

import android.content.Context;

/**
 * How the ordering screen ended, as reported to the caller (STATUS_CODE). The value of each code is
 * its position, because the page reports errors by number.
 */
public enum FFSDKStatusCode {
    FATAL_ERROR,
    NO_VALID_IMAGES,
    USERID_INVALID_FORMAT,
    PROMOCODE_INVALID_FORMAT,
    USER_CANCELED,
    SERVER_UNAVAILABLE,
    NO_INTERNET,
    ORDER_COMPLETE,
    INVALID_API_KEY;

    public int getValue() {
        return ordinal();
    }

    public static FFSDKStatusCode getErrorFromInt(int value) {
        FFSDKStatusCode[] codes = values();
        return value >= 0 && value < codes.length ? codes[value] : FATAL_ERROR;
    }

    /** Text for the caller; an order reference is appended to ORDER_COMPLETE when there is one. */
    public static String GetMessage(FFSDKStatusCode code, Context context, String orderRef) {
        int resId;
        switch (code) {
            case NO_VALID_IMAGES:
                resId = R.string.status_no_valid_images;
                break;
            case USERID_INVALID_FORMAT:
                resId = R.string.status_userid_invalid_format;
                break;
            case PROMOCODE_INVALID_FORMAT:
                resId = R.string.status_promocode_invalid_format;
                break;
            case USER_CANCELED:
                resId = R.string.status_user_canceled;
                break;
            case SERVER_UNAVAILABLE:
                resId = R.string.status_server_unavailable;
                break;
            case NO_INTERNET:
                resId = R.string.status_no_internet;
                break;
            case ORDER_COMPLETE:
                resId = R.string.status_order_complete;
                break;
            case INVALID_API_KEY:
                resId = R.string.status_invalid_api_key;
                break;
            default:
                resId = R.string.status_fatal_error;
                break;
        }
        String message = context.getString(resId);
        if (code == ORDER_COMPLETE && orderRef != null && !orderRef.isEmpty()) {
            message = message + " " + orderRef;
        }
        return message;
    }
}
