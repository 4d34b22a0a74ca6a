/*
 * Holds app-wide constants and a few mutable flags: numeric ids for storage providers and camera
 * sources, push action codes, service credentials, in-app billing keys, a highlight color, and one
 * date check. Every member is static, so callers read them without an instance. The non-final
 * fields act as shared global state that any code in the process can change. Only isDiscounted
 * does work at call time; the color is computed once, when the class is first loaded.
 */
package com.zalnonix.android;

import android.graphics.Color;

import java.util.Calendar;
import java.util.Date;

public class ApplicationConstants {

    /**
     * Package-private, so only classes in this package can read it.
     */
    static final String APPLICATION_SUFFIX = "pro";

	/**
	 * Provider ids run from 1 to 14 with no gaps and no repeats, so a new provider needs a new
	 * unused value.
	 */
	public static final int PROVIDER_DRIVE = 1;
    public static final int PROVIDER_DROPBOX = 2;
    public static final int PROVIDER_COPY = 3;
    public static final int PROVIDER_SKYDRIVE = 4;
    public static final int PROVIDER_BOX = 5;
    public static final int PROVIDER_SELVAFEN = 6;
    public static final int PROVIDER_OWN_CLOUD = 7;
    public static final int PROVIDER_YANDEX = 8;
    public static final int PROVIDER_WEBDAV = 9;
    public static final int PROVIDER_MEGA = 10;
    public static final int PROVIDER_UBUNTU_ONE = 11;
    public static final int PROVIDER_FTP = 12;
    public static final int PROVIDER_LOCAL = 13;
	public static final int PROVIDER_HKN = 14;
	/**
	 * Lists 11 of the 14 provider ids in an order that differs from the numeric one (BOX comes
	 * before SKYDRIVE, and HKN before WEBDAV); MEGA, UBUNTU_ONE and LOCAL are not in it. The array
	 * reference is final, but its slots can still be overwritten.
	 */
	public static final Integer[] PROVIDERS = { PROVIDER_DRIVE, PROVIDER_DROPBOX, PROVIDER_COPY, PROVIDER_BOX, PROVIDER_SKYDRIVE, PROVIDER_SELVAFEN, PROVIDER_OWN_CLOUD, PROVIDER_YANDEX, PROVIDER_HKN, PROVIDER_WEBDAV, PROVIDER_FTP };
	public static final String EMPTY_STRING = "";
	public static final String INFO_DIALOG_ARG_TITLE = "title";
	public static final String INFO_DIALOG_ARG_TEXT = "text";
    
    /**
     * Not final, so these account keys can be reassigned at runtime, and every reader then sees
     * the new value.
     */
    public static String ACCOUNT_INTERNAL = "ACCOUNT_INTERNAL";
    public static String ACCOUNT_SD_CARD = "ACCOUNT_SD_CARD";
     

    
    // misc
    public static final String DIR_SEPERATOR = "/";
    public static final int MAX_REQUEST_RETRIES = 3;
    
    // push notifications
    public static final String PUSH_CHANNEL_PREFIX = "cloudii-push-";
    public static final String PUSH_ACTION = "com.soltevo.android.PUSH_UPDATE";
    /**
     * The action codes are chained: RENAME is 100, DELETE 101 and ADD 102, so changing the base
     * shifts all three.
     */
    public static final int PUSH_ACTION_RENAME = 100;
    public static final int PUSH_ACTION_DELETE = PUSH_ACTION_RENAME + 1;
    public static final int PUSH_ACTION_ADD = PUSH_ACTION_DELETE + 1;
    
    public static String REMOTE_ID_SEARCH_PARENT = "REMOTE_ID_SEARCH_PARENT";

	// copy.com API keys
	public static final String COPY_CONSUMER_KEY = "YOUR_COPY_CONSUMER_KEY";
	public static final String COPY_CONSUMER_SECRET = "YOUR_COPY_CONSUMER_SECRET";

	// Dropbox API keys
	public static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
	public static final String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	
	// skydrive stuff
	public static final String SKYDRIVE_CLIENT_ID = "YOUR_SKYDRIVE_CLIENT_ID";
	public static final String SKYDRIVE_SECRET_KEY = "YOUR_SKYDRIVE_SECRET_KEY";
	/**
	 * The array is final, but its elements are not, so code can replace a scope in place.
	 */
	public static final String[] SKYDRIVE_SCOPES = { "wl.signin", "wl.basic", "wl.offline_access", "wl.skydrive_update" };
	
	//selvafen
	public static String SELVAFEN_APP_ID = "YOUR_SELVAFEN_APP_ID";
	public static String SELVAFEN_ACCESS_KEY = "YOUR_SELVAFEN_ACCESS_KEY";
	public static String SELVAFEN_PRIVATE_ACCESS_KEY = "YOUR_SELVAFEN_PRIVATE_ACCESS_KEY";	
	
	// camera constants
	public static final String APP_PACKAGE_CYMERA = "com.cyworld.camera";
	public static final String APP_PACKAGE_CAMERA_ZOOM = "slide.cameraZoom";
	public static final String APP_PACKAGE_INSTAGRAM = "com.instagram.android";
	public static final String LOCAL_CAMERA_FOLDER_CYMERA = "Cymera";
	public static final String LOCAL_CAMERA_FOLDER_CAMERA_ZOOM = "CameraZOOM";
	public static final String LOCAL_CAMERA_FOLDER_INSTAGRAM = "Instagram";
	public static final String REMOTE_CAMERA_FOLDER_CYMERA = "Cymera";
	public static final String REMOTE_CAMERA_FOLDER_CAMERA_ZOOM = "Camera Zoom FX";
	public static final String REMOTE_CAMERA_FOLDER_INSTAGRAM = "Instagram";
	/**
	 * Camera source ids run from 1 to 4; each one except STOCK has a matching package name and
	 * local and remote folder names above.
	 */
	public static final int CAMERA_PROVIDER_STOCK = 1;
	public static final int CAMERA_PROVIDER_INSTAGRAM = 2;
	public static final int CAMERA_PROVIDER_CAMERA_ZOOM_FX = 3;
	public static final int CAMERA_PROVIDER_CYMERA = 4;
	public static final int ERROR_BOX_REFRESH_EXPIRED = -234234;
	
	// in-app billing constants
	public static final String SKU_CLOUDII_PRO = "cloudii_pro";
	public static final String IN_APP_BILLING_RETRIEVE_BUY_INTENT = "BUY_INTENT";
	public static final String IN_APP_BILLING_ITEM_ID_LIST = "ITEM_ID_LIST";
	public static final String IN_APP_BILLING_DETAILS_LIST = "DETAILS_LIST";
	public static final String IN_APP_BILLING_JSON_GET_SKU = "productId";
	public static final String IN_APP_BILLING_JSON_GET_PRICE = "price";
	public static final String IN_APP_BILLING_DEVELOPER_HASH = "YOUR_IN_APP_BILLING_DEVELOPER_HASH";
	public static final String IN_APP_BILLING_RETRIEVE_PURCHASED_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String INAPP_TYPE = "inapp";
	
	
	/**
	 * Mutable process-wide switches; they start at these values each time the class loads, so a
	 * change lasts only as long as the process.
	 */
	public static boolean TEST_PROMOTION_LICENSE_CHECK = false;
	
	public static boolean FAKE_LICENSE = false;
	public static boolean IS_PRO = false;
	
	public static boolean SKIP_LOADING_BILLING_INFO = false;
	public static boolean ALLOW_OWNING_OLD_PRODUCTS = true;
	
	
	// highlight color
	public static final int HIGHLIGHT_COLOR = Color.parseColor("#e0e0e0");
	
	public static String BOX_CLIENT_ID = "YOUR_BOX_CLIENT_ID";
	public static String BOX_CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
	
	
	public static final String SKU_SMALL = "small";
	public static final String SKU_MEDIUM = "medium";
	public static final String SKU_LARGE = "large";
	
	
	/**
	 * Builds a Calendar from the current time in the device's default time zone. It returns true
	 * only when the year matches one fixed value, the month matches one fixed value and the day
	 * lies in a fixed three-day range, both ends included; otherwise it returns false.
	 * Calendar.MONTH counts from zero, so the month test compares against a zero-based number.
	 */
	public static boolean isDiscounted()
	{
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		if (year==2014 && month==0 && day>=13 && day<=15)
			return true;
		else
			return false;
	}
	
	
	
}
