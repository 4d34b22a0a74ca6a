/*
 * Outcomes a provider request can report; WebDavMethod.getStatus maps HTTP error codes onto four
 * of them.
 */
package com.soltevo.android.providers.methods.request;

/**
 * Outcome of a provider request.
 */
public enum RequestStatus {
    SUCCESS,
    CANCELED,
    CONNECTION_PROBLEM,
    ILLEGAL_FILENAME,
    NO_PERMISSION_TO_ACCESS_REMOTE_FILE,
    REMOTE_FOLDER_NOT_FOUND,
    UNKNOWN_SERVER_ERROR,
    UNKNOWN_ERROR
}
