package com.elsadex.libs.spa.models.spaApi;

import java.lang.reflect.Field;

/**
 * A single log entry. The line number comes from the caller's stack frame and is not passed in.
 */
public class SPALogRequest {
    public String errorLevel;
    public String stackTrace;
    public String message;
    public int lineNumber;
    public int columnNumber;
    public String fileName;

    /**
     * Instantiates a new SPA log request consisting of attributes for error-level, stack-trace, message
     * line number, column number, and filename
     * @param errorLevel - The error-level of the log entry
     * @param stackTrace - The stack trace produced by the error
     * @param message - The message explaining the error
     * @param columnNumber - The column number of the error
     * @param fileName - The name of the file in which the error occurred
     */
    public SPALogRequest(String errorLevel, String stackTrace, String message, int columnNumber, String fileName) {
        this.errorLevel = errorLevel;
        this.stackTrace = stackTrace;
        this.message = message;
        // Index 2 skips getStackTrace itself and this constructor, so this is the line that called
        // new SPALogRequest. Building the request inside a helper records the helper's line
        // instead.
        this.lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
        this.columnNumber = columnNumber;
        this.fileName = fileName;
    }

    /**
     * @param logLevel String version of the log level, case-insensitive ("trace", "debug", "info", "warn", "error", "fatal").
     * @return Integer value of the log-level: 1 (trace), 2 (debug), 3 (info), 4 (warn), 5 (error), 6 (fatal), or 99 otherwise.
     */
    public static int getLogLevel(String logLevel) {
        // Matching ignores case. Null and any unknown name map to 99, which sorts above FATAL (6).
        if(logLevel == null) {
            return 99;
        }

        switch(logLevel.toUpperCase()) {
            case "TRACE":
                return 1;
            case "DEBUG":
                return 2;
            case "INFO":
                return 3;
            case "WARN":
                return 4;
            case "ERROR":
                return 5;
            case "FATAL":
                return 6;
            default:
                return 99;
        }
    }

    public String getErrorLevel() {
        return errorLevel;
    }

    public static String translateName(Field field) {
        // Maps a field to its capitalized name, e.g. "lineNumber" becomes "LineNumber". Unlisted
        // fields keep their Java name.
        switch(field.getName()) {
            case "errorLevel":
                return "ErrorLevel";
            case "fileName":
                return "FileName";
            case "columnNumber":
                return "ColumnNumber";
            case "lineNumber":
                return "LineNumber";
            case "stackTrace":
                return "StackTrace";
            case "message":
                return "Message";
            default:
                return field.getName();
        }
    }
}
