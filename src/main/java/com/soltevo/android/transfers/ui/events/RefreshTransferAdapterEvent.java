package com.soltevo.android.transfers.ui.events;

/**
 * Posted when the stored transfers changed and the transfer list should reload them.
 */
public class RefreshTransferAdapterEvent {

}
