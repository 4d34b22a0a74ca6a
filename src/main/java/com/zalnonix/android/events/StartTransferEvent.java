package com.zalnonix.android.events;

/**
 * An event fired when transfer has been started.
 *
 */
public class StartTransferEvent {
}
