/*
 * Pairs a numeric code with a message; both are set only in the constructor and exposed through
 * getters.
 */
package com.elsadex.libs.spa.models.spaApi;

public class SPAStatus {
    private int Code;
    private String Message;

    public SPAStatus(int code, String message) {
        this.Code = code;
        this.Message = message;
    }

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }
}
