package com.elsadex.libs.ar.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A print the AR screen recognises. names are the image names in the AR image database.
 */
public class ARImage {
    public String name;
    public List<String> names;
    public String fulfillerName;
    public Product product;

    public ARImage() {
    }

    /**
     * Used when the catalogue gives only a single name for the image.
     */
    public void setNames() {
        names = new ArrayList<>();
        if (name != null) {
            names.add(name);
        }
    }
}
