/*
 * Describes the outcome of a Braintree checkout as a success flag, a message, a status code, the
 * raw error response and a list of field errors, and turns it into JSON. The shorter constructors
 * fill defaults: an empty message and error response, status code -1 and no field errors.
 */
package com.elsadex.libs.spa.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraintreeStatus
{
    private final boolean isSuccess;
    private final String message;
    private final int statusCode;
    private final String errorResponse;
    private final ArrayList<BraintreeFieldError> fieldErrors;

    public BraintreeStatus(boolean isSuccess)
    {
        this(isSuccess, "");
    }

    public BraintreeStatus(boolean isSuccess, String message)
    {
        this(isSuccess, message, -1, "", new ArrayList<BraintreeFieldError>());
    }

    public BraintreeStatus(boolean isSuccess, String message, int statusCode, String errorResponse,
                           List<BraintreeFieldError> fieldErrors)
    {
        this.isSuccess = isSuccess;
        this.message = message;
        this.statusCode = statusCode;
        this.errorResponse = errorResponse;
        // Copied so that addFieldError changes only this status's own list.
        this.fieldErrors = new ArrayList<BraintreeFieldError>(fieldErrors);
    }

    public void addFieldError(BraintreeFieldError e)
    {
        this.fieldErrors.add(e);
    }

    public boolean getIsSuccess()
    {
        return isSuccess;
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * Yields keys "isSuccess", "message", "statusCode", "errorResponse" and "fieldErrors"; the
     * generic failure, for example, gives false, "Non-user data error", -1, "" and an empty array.
     */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject retObject = new JSONObject();
        retObject.put("isSuccess", isSuccess);
        retObject.put("message", message);
        retObject.put("statusCode", statusCode);
        retObject.put("errorResponse", errorResponse);

        JSONArray errorArray = new JSONArray();
        for (BraintreeFieldError fieldError : fieldErrors)
        {
            errorArray.put(fieldError.makeJSON());
        }
        retObject.put("fieldErrors", errorArray);

        return retObject;
    }
}
