/*
 * Maps an SDK environment to a service base URL and to a log endpoint URL built from the same
 * string; both are fixed once in the constructor and then only read through the two getters.
 */
package com.elsadex.libs.spa.models.spaApi;

import com.elsadex.libs.spa.FujifilmSPA;

import java.net.MalformedURLException;
import java.net.URL;

public class SPAEnvironmentConfig {
    private URL baseURL;
    private URL logURL;

    /**
     * A null environment makes the switch throw NullPointerException, and an environment value not
     * among the three cases leaves both URLs null.
     */
    public SPAEnvironmentConfig(FujifilmSPA.SdkEnvironment environment) throws MalformedURLException {
        switch(environment) {
            case Production:
                this.baseURL = new URL("https://services.example/spa/v3/");
                // The log URL is the base string with "/logs/log/" appended by plain string
                // concatenation, not resolved against baseURL.
                this.logURL = new URL("https://services.example/spa/v3/" + "/logs/log/");
                break;
            case Preview:
                this.baseURL = new URL("https://preview.services.example/spa/v3/");
                this.logURL = new URL("https://preview.services.example/spa/v3/" + "/logs/log/");
                break;
            case Stage:
                this.baseURL = new URL("https://stage.services.example/spa/v3/");
                this.logURL = new URL("https://stage.services.example/spa/v3/" + "/logs/log/");
                break;
        }
    }

    public URL getBaseURL() {
        return this.baseURL;
    }

    public URL getLogURL() {
        return this.logURL;
    }
}
