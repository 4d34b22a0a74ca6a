package com.github.sellatec.simplesettingslibrary.entries;

/**
 * A section title in a settings list; it cannot be clicked.
 */
public class SettingHeadline {

	private final int title;

	public SettingHeadline(int title) {
		this.title = title;
	}

	public int getTitle() {
		return title;
	}
}
