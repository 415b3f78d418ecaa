package com.elsadex.libs.spa;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Colours, font and button style a host can give the ordering screen (toolbar, image tray, picker).
 * Colours are ARGB ints; a font resource id of -1 means the default font.
 */
public class FFBrandingInfo implements Serializable {
    public boolean IS_DEFAULT;
    public int primaryTextColor = Color.WHITE;
    public int primaryBackgroundColor = 0xFF00796B;
    public int pressedTextColor = 0xFFE0E0E0;
    public int pressedBackgroundColor = 0xFF004D40;
    public boolean pillButtons;
    public boolean flatButtons;
    public boolean shrinkSelected = true;
    public boolean checkmarkBorder;
    public boolean useThinCheckmark;
    public boolean titleCentered;
    private int fontResourceId = -1;
    private boolean replaceDropShadowWithLine;

    public static FFBrandingInfo getDefault() {
        FFBrandingInfo info = new FFBrandingInfo();
        info.IS_DEFAULT = true;
        return info;
    }

    public int getFontResourceId() {
        return fontResourceId;
    }

    public void setFontResourceId(int fontResourceId) {
        this.fontResourceId = fontResourceId;
    }

    public boolean isReplaceDropShadowWithLine() {
        return replaceDropShadowWithLine;
    }

    public void setReplaceDropShadowWithLine(boolean replaceDropShadowWithLine) {
        this.replaceDropShadowWithLine = replaceDropShadowWithLine;
    }

    public boolean isTitleCentered() {
        return titleCentered;
    }

    /** The branding as the page reads it in initData.brandingInfo. */
    public JsonObject getJSONObject() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
