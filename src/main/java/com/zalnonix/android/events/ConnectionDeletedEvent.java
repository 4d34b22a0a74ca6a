package com.zalnonix.android.events;

/**
 * An event fired when a Connection is deleted.
 *
 */
public class ConnectionDeletedEvent {
}
