package com.elsadex.libs.ar.models;

import java.util.ArrayList;

/**
 * Body of the AR images request: the cached version and the catalogues it was built from.
 */
public class SPAAPIGetARImagesRequest {
    public String version;
    public ArrayList<Catalog> catalogs;

    public SPAAPIGetARImagesRequest(String version, ArrayList<Catalog> catalogs) {
        this.version = version;
        this.catalogs = catalogs;
    }
}
