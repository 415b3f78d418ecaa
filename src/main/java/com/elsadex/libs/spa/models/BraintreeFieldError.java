/*
 * Holds one field-level validation error as a message, a field name and nested child errors,
 * forming a tree that makeJSON serializes recursively.
 */
package com.elsadex.libs.spa.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraintreeFieldError
{
    private final String message;
    private final String field;
    private final ArrayList<BraintreeFieldError> childErrors;

    public BraintreeFieldError(String message, String field, List<BraintreeFieldError> errors)
    {
        this.message = message;
        this.field = field;
        // The list is copied, so later changes to the caller's list leave this error unchanged;
        // passing null throws here.
        this.childErrors = new ArrayList<BraintreeFieldError>(errors);
    }

    public BraintreeFieldError(String message, String field)
    {
        this(message, field, new ArrayList<BraintreeFieldError>());
    }

    public void addFieldError(BraintreeFieldError childError)
    {
        this.childErrors.add(childError);
    }

    public String getField()
    {
        return field;
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * Each node becomes an object with "message", "field" and "fieldErrors", with children nested
     * the same way; a leaf gets an empty "fieldErrors" array, and Android's JSONObject drops a key
     * whose value is null.
     */
    public JSONObject makeJSON() throws JSONException
    {
        JSONObject retObject = new JSONObject();
        retObject.put("message", message);
        retObject.put("field", field);

        JSONArray children = new JSONArray();
        for (BraintreeFieldError child : childErrors)
        {
            children.put(child.makeJSON());
        }
        retObject.put("fieldErrors", children);

        return retObject;
    }
}
