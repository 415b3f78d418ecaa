package com.elsadex.libs.ar.models;

/**
 * HTTP status code and body text of an SPA call.
 */
public class SPAAPIResponse {
    public int responseCode;
    public String body;

    public SPAAPIResponse(int responseCode, String body) {
        this.responseCode = responseCode;
        this.body = body;
    }
}
