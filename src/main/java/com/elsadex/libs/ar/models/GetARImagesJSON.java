package com.elsadex.libs.ar.models;

import java.util.List;

/**
 * The AR images reply from SPA, also kept as JSON in the local DB together with the local path of
 * the downloaded image database.
 */
public class GetARImagesJSON {
    public String version;
    public String imageDb;
    public String imageDbLocalPath;
    public List<ImageDataJSON> imageData;

    public GetARImagesJSON() {
    }
}
