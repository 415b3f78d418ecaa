package com.elsadex.libs.ar.models;

/**
 * A store found by the store search.
 */
public class Store {
    private String storeNumber;
    private String storeName;

    public Store(String storeNumber, String storeName) {
        this.storeNumber = storeNumber;
        this.storeName = storeName;
    }

    public String getStoreNumber() {
        return storeNumber;
    }
}
