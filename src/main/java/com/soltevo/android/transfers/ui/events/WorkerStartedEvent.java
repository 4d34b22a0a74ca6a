/*
 * Marker event with no data, posted when a worker starts.
 */
package com.soltevo.android.transfers.ui.events;

public class WorkerStartedEvent {

}
