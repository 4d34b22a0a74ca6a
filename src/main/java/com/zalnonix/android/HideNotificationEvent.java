/*
 * An event type with no fields, told apart only by its class.
 */
package com.zalnonix.android;

public class HideNotificationEvent
{
}
