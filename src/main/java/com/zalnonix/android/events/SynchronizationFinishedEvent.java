package com.zalnonix.android.events;

/**
 * An event fired when synchronization has been finished.
 *
 */
public class SynchronizationFinishedEvent {
}
