package com.zalnonix.android.events;

/**
 * An event fired when transfer has been canceled
 *
 */
public class CancelTransferEvent {
}
