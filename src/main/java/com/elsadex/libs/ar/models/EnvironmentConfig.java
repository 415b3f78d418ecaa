package com.elsadex.libs.ar.models;

/**
 * SPA endpoints used by the AR library for an environment: 0 stage, 1 preview, anything else
 * production.
 */
public class EnvironmentConfig {
    private final String baseUrl;

    private EnvironmentConfig(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static EnvironmentConfig getConfig(int environment) {
        switch (environment) {
            case 0:
                return new EnvironmentConfig("https://stage.services.example/spa/v3/");
            case 1:
                return new EnvironmentConfig("https://preview.services.example/spa/v3/");
            case 2:
            default:
                return new EnvironmentConfig("https://services.example/spa/v3/");
        }
    }

    public String getArImagesUrl() {
        return baseUrl + "ar/images";
    }

    /**
     * Ends with "?", ready for the query parameters.
     */
    public String getStoreSearchUrl() {
        return baseUrl + "stores/search?";
    }
}
