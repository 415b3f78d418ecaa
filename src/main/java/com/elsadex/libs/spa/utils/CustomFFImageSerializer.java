/*
 * Gson serializer for FFImage that writes only its @Expose fields and then normalises the
 * "thumbnail" member. Any thumbnail value that is null or does not start with "http" is written as
 * an empty string, so only remote URLs reach the JSON.
 */
package com.elsadex.libs.spa.utils;

import com.elsadex.libs.spa.FFImage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CustomFFImageSerializer implements JsonSerializer<FFImage> {

    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Override
    public JsonElement serialize(FFImage src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jo = (JsonObject) gson.toJsonTree(src);

        String thumb = src.getThumbnail();
        if(thumb == null) {
            jo.add("thumbnail", new JsonPrimitive(""));
        }else {
            boolean isUrl = thumb.startsWith("http");
            if (!isUrl) {
                jo.remove("thumbnail");
                jo.add("thumbnail", new JsonPrimitive(""));
            }
        }

        return jo;
    }
}
