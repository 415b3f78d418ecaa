/*
 * Wraps one SPAStatus, set in the constructor and read through getStatus.
 */
package com.elsadex.libs.spa.models.spaApi;

public class SPAResponse {
    private SPAStatus Status;

    public SPAResponse(SPAStatus status) {
        this.Status = status;
    }

    public SPAStatus getStatus() {
        return Status;
    }
}
