/*
 * Base for JSON responses read with Gson; success means a Status object is present and its Code is
 * 200.
 */
package com.elsadex.wifi.models.spa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseBase {

    @SerializedName("Status")
    @Expose
    private Status status;

    public Status getStatus(){
        return this.status;
    }

    public boolean isSuccess(){
        return this.status != null && this.status.getCode() == 200;
    }
}
