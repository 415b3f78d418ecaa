package com.elsadex.libs.spa.models;

/** Upload state of an FFImage on its way to the ordering service's Files endpoint. */
public enum FFImageUploadStatus {
    NOT_STARTED,
    IN_PROGRESS,
    FINISHED,
    FAILED
}
