package com.elsadex.libs.spa.handlers;

/**
 * Result of one post to the Files endpoint: the response body on HTTP 200, otherwise the server's
 * message and code.
 */
public interface FujifilmFileUploadHandler {
    void onSuccess(String responseBody, int httpCode);

    void onFailure(String message, int httpCode);
}
