package com.github.sellatec.simplesettingslibrary.entries;

/**
 * One setting row: a key for the click and load callbacks, a title, a description (a string
 * resource, 0 for none, or a string that takes its place), and a check box when checkable.
 */
public class SettingEntry {

	private final int key;
	private final int title;
	private final int description;
	private final boolean checkable;
	private String stringDescription;
	private boolean checked;
	private boolean enabled = true;

	public SettingEntry(int key, int title, int description, boolean checkable) {
		this.key = key;
		this.title = title;
		this.description = description;
		this.checkable = checkable;
	}

	public int getKey() {
		return key;
	}

	public int getTitle() {
		return title;
	}

	public int getDescription() {
		return description;
	}

	public String getStringDescription() {
		return stringDescription;
	}

	public SettingEntry setStringDescription(String stringDescription) {
		this.stringDescription = stringDescription;
		return this;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * A disabled entry is shown but not clickable.
	 */
	public SettingEntry disable() {
		enabled = false;
		return this;
	}
}
