package com.elsadex.libs.spa;

import com.elsadex.libs.spa.models.spaApi.SPALogRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends log entries at or above the page's minimum level to the log service, one at a time on a
 * background thread. Until the page sets a level nothing is sent.
 */
public class SPALogQueue {
    private final SPAServicesAPI api;
    private volatile String minLogLevel;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public SPALogQueue(SPAServicesAPI api, String minLogLevel) {
        this.api = api;
        this.minLogLevel = minLogLevel;
    }

    public void setMinLogLevel(String minLogLevel) {
        this.minLogLevel = minLogLevel;
    }

    public void addLog(final SPALogRequest logRequest) {
        if (api == null || logRequest == null || minLogLevel == null
                || SPALogRequest.getLogLevel(logRequest.getErrorLevel()) < SPALogRequest.getLogLevel(minLogLevel)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                api.postLog(logRequest);
            }
        });
    }
}
