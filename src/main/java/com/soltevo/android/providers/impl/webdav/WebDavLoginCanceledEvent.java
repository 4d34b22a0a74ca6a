package com.soltevo.android.providers.impl.webdav;

/**
 * Posted when a login dialog is canceled.
 */
public class WebDavLoginCanceledEvent {
}
