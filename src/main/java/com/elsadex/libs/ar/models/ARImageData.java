package com.elsadex.libs.ar.models;

import java.util.List;

/**
 * The loaded AR data: version, image database URL and local file, and the recognisable images.
 */
public class ARImageData {
    public String version;
    public String imageDb;
    public String imageDBLocalPath;
    public List<ARImage> arImages;

    public ARImageData(String version, String imageDb, String imageDbLocalPath, List<ARImage> arImages) {
        this.version = version;
        this.imageDb = imageDb;
        this.imageDBLocalPath = imageDbLocalPath;
        this.arImages = arImages;
    }

    /**
     * Returns the image known under this image database name, or null.
     */
    public ARImage getARImageByName(String name) {
        for (ARImage arImage : arImages) {
            if (arImage.names != null && arImage.names.contains(name)) {
                return arImage;
            }
        }
        return null;
    }
}
