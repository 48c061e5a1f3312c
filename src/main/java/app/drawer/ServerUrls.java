/*
 * Static table mapping module codes to endpoint URLs, where each module holds variants keyed by a
 * user group name, DEFAULT or OFFLINE. The server URL prefix is read once, when the class loads.
 * getUrl and getUrlWithSuffix choose the variant from the current user group and the local-data
 * flag, then append an optional suffix.
 */
package app.drawer;

import java.util.HashMap;
import java.util.Map;

import my.com.ralrevan.survey.SYSTEM_Global;

public class ServerUrls {
	public static final HashMap<String, Map<String, String>> urlTable = new HashMap<String, Map<String, String>>();

	/**
	 * Scratch reference reused while filling the table; after class loading it points to the last
	 * module's map.
	 */
	public static Map<String, String> currentUrls;

	/**
	 * Overwritten on every lookup with the trimmed, upper-cased user group name.
	 */
	public static String currentCountry;

	static {
		// Login
		currentUrls = new HashMap<>();
		currentUrls.put("DEFAULT", SYSTEM_Global.getServerUrl() + "/index/profile");
		currentUrls.put("OFFLINE", SYSTEM_Global.getServerUrl() + "/profile");
		urlTable.put("GET_LOGIN", currentUrls);

		//Link for Example
		currentUrls = new HashMap<>();
		currentUrls.put("DEFAULT", SYSTEM_Global.getServerUrl() + "/example");
		currentUrls.put("OFFLINE", SYSTEM_Global.getServerUrl() + "/example");
		urlTable.put("GETLINK_EXAMPLE", currentUrls);


	}

	public static String getUrl(String moduleCode) {
		// Same lookup with an empty suffix.
		return getUrlWithSuffix(moduleCode, "");

	}

	/**
	 * Module code and group are trimmed and upper-cased before matching. Example: module "
	 * get_login" while online, with group "xy" that has no entry, returns the DEFAULT URL plus
	 * suffix; with local data it returns OFFLINE. An unknown module returns null.
	 */
	public static String getUrlWithSuffix(String moduleCode, String urlSuffix) {

		currentCountry = SYSTEM_Global.getUserGroupName().trim().toUpperCase();
		moduleCode = moduleCode.trim().toUpperCase();

		if (urlTable.containsKey(moduleCode)) {
			if (!SYSTEM_Global.isUsingLocalData()) {
				if (urlTable.get(moduleCode).containsKey(currentCountry)) {
					return urlTable.get(moduleCode).get(currentCountry) + urlSuffix;
				} else {
					return urlTable.get(moduleCode).get("DEFAULT") + urlSuffix;
				}
			} else {
				return urlTable.get(moduleCode).get("OFFLINE") + urlSuffix;
			}
		}
		return null;
	}
}
