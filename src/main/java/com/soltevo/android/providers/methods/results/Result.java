/*
 * Base result of a provider request, holding only its immutable status; subclasses add their
 * payloads.
 */
package com.soltevo.android.providers.methods.results;

import com.soltevo.android.providers.methods.request.RequestStatus;

public class Result {
    private final RequestStatus status;

    public Result(RequestStatus status) {
        this.status = status;
    }

    public RequestStatus getStatus() {
        return status;
    }
}
