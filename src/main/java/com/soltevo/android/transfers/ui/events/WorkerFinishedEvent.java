/*
 * Marker event with no data, posted when a worker finishes.
 */
package com.soltevo.android.transfers.ui.events;

public class WorkerFinishedEvent {

}
