/*
 * String constants shared across the package: preference keys, the app name and the log tag used
 * by CallerInfo.
 */
package com.dorderia.contacts.egypt;

public class Tools {

	public static final String APP_NAME = "3SContacts";
	public static final String PREF_USER_NAME = "prefUsername";
	public static final String SETTINGS_TEXT_SIZE = "textsize";
	public static final String LOG_TAG = "contacts_log";
}
