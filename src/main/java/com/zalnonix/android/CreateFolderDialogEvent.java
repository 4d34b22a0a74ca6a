package com.zalnonix.android;

/**
 * Event to create a folder.
 */
public class CreateFolderDialogEvent
{
	/**
	 * Name as entered, trimmed by the dialog; it may be empty.
	 */
	private final String name;
	
	public CreateFolderDialogEvent(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
}
