package com.elsadex.libs.ar.models;

/**
 * One fulfiller's catalogue and the time it was generated, as cached and sent back to SPA.
 */
public class Catalog {
    public String fulfillerName;
    public String generationDateTime;

    public Catalog() {
    }

    public Catalog(String fulfillerName, String generationDateTime) {
        this.fulfillerName = fulfillerName;
        this.generationDateTime = generationDateTime;
    }
}
