/*
 * Immutable carrier of what the dialog collected: the address as typed, the user name, the
 * password in plain text and the SSL checkbox state.
 */
package com.soltevo.android.providers.impl.webdav;

/**
 * Posted by WebDavDialog with what the user entered.
 */
public class WebDavLoginEvent {
	private final String url;
	private final String username;
	private final String password;
	private final boolean ssl;

	public WebDavLoginEvent(String url, String username, String password, boolean ssl) {
		this.url = url;
		this.username = username;
		this.password = password;
		this.ssl = ssl;
	}

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * True when the connection should use https.
	 */
	public boolean isSsl() {
		return ssl;
	}
}
