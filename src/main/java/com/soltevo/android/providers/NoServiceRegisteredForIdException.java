package com.soltevo.android.providers;

/**
 * Thrown when no provider is registered for an id.
 */
public class NoServiceRegisteredForIdException extends RuntimeException {
    public NoServiceRegisteredForIdException(int id) {
        super("No provider registered for id " + id);
    }
}
