package com.elsadex.libs.ar.models;

import java.util.List;

/**
 * The images of one fulfiller's catalogue.
 */
public class ImageDataJSON {
    public String fulfillerName;
    public String catalogGenerationDateTime;
    public List<ARImage> images;

    public ImageDataJSON() {
    }
}
