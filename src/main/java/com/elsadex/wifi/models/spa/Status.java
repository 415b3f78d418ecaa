/*
 * Carries a response's Code and Description as read by Gson. The private constructor stops other
 * classes from creating one, and a missing Code reads as 0.
 */
package com.elsadex.wifi.models.spa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Status {

    @SerializedName("Code")
    @Expose
    private int code;

    @SerializedName("Description")
    @Expose
    private String description;

    private Status(){
    }

    public int getCode(){
        return this.code;
    }

    public String getDescription(){
        return this.description;
    }

}
