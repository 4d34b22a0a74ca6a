package com.zalnonix.android.events;

/**
 * An event fired when some account from the list is selected.
 *
 */
public class AccountSelectedEvent {
}
