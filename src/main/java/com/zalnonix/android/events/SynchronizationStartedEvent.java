package com.zalnonix.android.events;

/**
 * An event fired when new synchronization has been started.
 *
 */
public class SynchronizationStartedEvent {
}
