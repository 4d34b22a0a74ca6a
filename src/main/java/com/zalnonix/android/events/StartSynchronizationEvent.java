package com.zalnonix.android.events;

/**
 * An event fired when synchronization should be started.
 *
 */
public class StartSynchronizationEvent {
}
