/*
 * Keeps app-wide settings and user session data in a private preference store, read and written
 * through static accessors. onCreate sets up the store, so every accessor depends on it having run
 * first. Login code saves the user id, password and ids through the setters. addMoonlightParams
 * reads them back to fill request parameters. clearUserSession blanks the same keys. Menu toggle
 * history is saved as a JSON array by toJson and rebuilt by parseSparseIntArray.
 */
package my.com.ralrevan.survey;

import android.app.Activity;
import android.os.Build;
import android.util.SparseIntArray;

import app.prefs.PreferenceStore;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************************/
/* SYSTEM GLOBAL DATA                              			   				  */
/******************************************************************************/

public class SYSTEM_Global extends android.app.Application {  

	  /**
	   * Preference key under which getLanguage looks up the language code; onCreate sets it again
	   * to the same value.
	   */
	  public static String languageKey = "force_local";
	  /**
	   * Shared store behind every static accessor in this class; it is assigned only in onCreate.
	   */
	  public static PreferenceStore preferences;
	  
 
	  @Override
	  public void onCreate() {
		  		  
		  languageKey        = "force_local";
		  
		  // Backs the store with the private shared-preference file "MY_SHARED_PREF", so values
		  // persist across launches.
		  preferences = new PreferenceStore(this, getSharedPreferences("MY_SHARED_PREF", Activity.MODE_PRIVATE));
		  super.onCreate();
	  } 
      
 	  /*****************************************************/
 	  /* DETERMINE WHETHER CURRENT DATA IS OFFLINE ONLY    */
 	  /*****************************************************/
      
      public static boolean isUsingLocalData() {
		  // Always false, so callers never take an offline-only path from this check.
		  return false;
      }
      
	  public static String readPref(String key) {
	    	// Any exception, including one thrown while preferences is still null, becomes an
	    	// empty string; an empty string also means the key is unset.
	    	try {
	    
	    		return preferences.getString(key, "");
	    	} catch (Exception e) { return "";}	
	    }
		
		
		public static void saveString(String str, String key) {
			  /******************************************************/
		    	/* save value to Preferences                          */
		    	/******************************************************/
		    	try {  
		    		// Errors while writing are swallowed, so the caller cannot tell whether the
		    		// value was saved.
		    		PreferenceStore.Editor editor = preferences.edit();
		    		editor.putString(key, str);
			        editor.commit();
		    	} catch (Exception e) { } 
		}
		
    
     public static String getLanguage() {
		 // Falls back to "en" when no language has been stored.
		 return preferences.getString(languageKey, "en");
	 }
     	 
	    public static String getServerUrl() {
	    	String serverUrl = readPref("server_url");
	    	// A missing or empty server_url preference selects the built-in default address.
	    	if (!serverUrl.equals("")) return serverUrl;
	    	return "https://portal.example/scssms/survey"; 
	    }
	        
	    public static void setLogoutStatus(boolean val) {
	    	/******************************************************/
	    	/* save logout status                                 */
	    	/******************************************************/
	    	PreferenceStore.Editor editor = preferences.edit();
	    	// Unlike readPref and saveString, this and the other setters have no try block, so a
	    	// store failure reaches the caller.
	    	editor.putBoolean("logout_status", val);
	    	editor.commit();
	   }   

	    public static void setSessionLoaded(boolean val) {
	    	PreferenceStore.Editor editor = preferences.edit();
	    	editor.putBoolean("session_loaded", val);
	    	editor.commit();
	    }

	    public static void setSessionStarted(boolean val) {
	    	PreferenceStore.Editor editor = preferences.edit();
	    	editor.putBoolean("session_started", val);
	    	editor.commit();
	    }

	    /**
	     * Holds the map passed to setLoginParams by reference, as a raw type.
	     */
	    public static LinkedHashMap loginParams;

	    public static void setLoginParams(LinkedHashMap params) {
	    	loginParams = params;
	    }
	  
	    public static  LinkedHashMap<String, Object> addMoonlightParams(LinkedHashMap<String, Object> params) {
	    	/**************************************************************************************/
	    	/* add moonlight server credential to parameters...................................   */
	    	/**************************************************************************************/
	    	 boolean userIdExist = params.containsKey("__MOONLIGHT_USER_ID__");
	    	 // Both presence checks run before any put, so credentials the caller supplied are
	    	 // kept.
	    	 boolean pwdExist    = params.containsKey("__MOONLIGHT_PASSWORD__");
	    	 
	    	 // Missing credentials come from the stored user_id and password; an empty stored
	    	 // value becomes ANONYMOUS or PASSWORD, as happens after clearUserSession.
	    	 if (!userIdExist )
	    		 params.put("__MOONLIGHT_USER_ID__",  !getLoginUser().equals("")   ? getLoginUser(): "ANONYMOUS");   
	    	 if (!pwdExist )
	    		 params.put("__MOONLIGHT_PASSWORD__", !getPassword().equals("") ? getPassword(): "PASSWORD");  
	    	 
	    	 
	    	 // The language is trimmed and upper-cased only for the test: " ms " or "MS" sends
	    	 // "bm", while any other value, such as "en", is sent exactly as stored.
	    	 params.put("__MOONLIGHT_LANG__",               getLanguage().trim().toUpperCase().equals("MS") ? "bm" : "" + getLanguage());    	  
			 // From here on the fields are always overwritten, even if the caller already set
			 // them.
			 params.put("__MOONLIGHT_IS_NATIVE__", 		  "0");
			 params.put("__MOONLIGHT_VERSION__",    "1.0.1");
	         params.put("__MOONLIGHT_DEVICE_TYPE__",   	  "android");
	         params.put("__MOONLIGHT_DEVICE_VERSION__",   	Build.VERSION.RELEASE);
	         params.put("__MOONLIGHT_APP__",               "Survey"); 
	 		 // A session id or registration id that is not set is sent as an empty string.
	 		 params.put("__MOONLIGHT_SESSION_ID__",       "" + getSessionId());
	 		 params.put("__MOONLIGHT_DEVICE_REGISTERED_ID__",  "" + getRegistrationId());
	 		
	         // The map passed in is modified in place and the same object is returned.
	         return params;
         }
	    
	    public static void setPassword(String password) {
	    	PreferenceStore.Editor editor = preferences.edit();
	    	editor.putString("password", password);
	    	editor.commit();  
	    }
	    
	    public static String getSessionId()  {
     	    // "sessionid" is the key that clearUserSession blanks through saveString.
     	    return preferences.getString("sessionid", ""); 
	    }	
         
	    public static String getUserGroupName() {
		    return preferences.getString("user_group_name", "");	
		}
	    	    
	    public static  void setUserId(String userId) {
	    	/**************************************************************************************/
	    	/* set user id................                                                         */
	    	/**************************************************************************************/  
	    	PreferenceStore.Editor editor = preferences.edit();
	    	editor.putString("user_id", userId);
	    	editor.commit();  
	    }	    

	    public static void setRegistrationId(String registrationId) {
	    	PreferenceStore.Editor editor = preferences.edit();
	    	editor.putString("registration_id", registrationId);
	    	editor.commit();  
	    }
	    
	    public static String getRegistrationId() {
	    	return preferences.getString("registration_id", "");
	    }
		    
	    public static String getLoginUser() {
		    return preferences.getString("user_id", "");	
		}		
	    
	    public static String getPassword() {
		    return preferences.getString("password", "");
		}	
		
		/**
		 * Each key is blanked by its own edit and commit. The saveString calls swallow errors, but
		 * the setter calls before them do not.
		 */
		public static void clearUserSession() {
			/******************************************************/
			/* clear all user session data                        */
			/******************************************************/
			SYSTEM_Global.setUserId(""); 										
		    SYSTEM_Global.setPassword("");			
			// Passing null makes toJson store an empty string, which getMenuToggleHistory reads
			// back as an empty array.
			SYSTEM_Global.setMenuToggleHistory(null);
			SYSTEM_Global.setHomePageExit(false);
			saveString("","usr_name");  
            saveString("","usr_password");
			saveString("","usr_short_name");
			saveString("","usr_ldap_auth"); 
			saveString("","usr_new_ic_no");     
			saveString("","usr_email");  
			saveString("","user_title");    
			saveString("","org_name");    
			saveString("","org_id");    
			saveString("","menu_list");   
			// After this, getSessionId returns "" and addMoonlightParams sends an empty session
			// id.
			saveString("","sessionid");
		}
		
		/* ======================================== */
		/* DATA CONVERSION HANDLERS					*/
		/* ======================================== */
		
		public static SparseIntArray parseSparseIntArray(String jsonString){
			/**************************************************************************************/
			/* used by method getMenuToggleHistory                                                */
			/**************************************************************************************/
		    SparseIntArray sparseArray = new SparseIntArray();
		    
		    /* check if we have some data */
		    if (jsonString != null) {
		        try {
		            // An empty or malformed string throws JSONException, which is caught; the
		            // method then returns whatever entries were added before the failure.
		            JSONArray array = new JSONArray(jsonString);
		    
		            for (int i=0; i<array.length(); ++i) {
		                JSONObject item = array.getJSONObject(i);
		                // Each element needs integer key and order fields; if a key repeats, the
		                // later order wins.
		                sparseArray.put(item.getInt("key"), item.getInt("order"));
		            }
		        } catch (JSONException e) {   }
		    }
		    return sparseArray;
		}
		
		public static SparseIntArray getMenuToggleHistory() {
			
			// The null default means a history that was never saved gives an empty array.
			return parseSparseIntArray(preferences.getString("menu_toggle_history", null));
	   }
		
		public static void setMenuToggleHistory(SparseIntArray arr) {
			
			PreferenceStore.Editor editor = preferences.edit();
			editor.putString("menu_toggle_history", toJson(arr) );
			editor.commit();
			
		}
		
		/**
		 * Writes each entry as an object with key and order fields, the names parseSparseIntArray
		 * reads back. Null or empty input returns an empty string instead of a bracketed list.
		 */
		public static String toJson(SparseIntArray sparseArray){
			/**************************************************************************************/
			/* used by setMenuToggleHistory                                                       */
			/**************************************************************************************/
		    StringBuffer json=new StringBuffer();
		    
		    json.append("[");
		    
		    if(sparseArray != null  && sparseArray.size()>0) {
		     
		            for (int i = 0; i < sparseArray.size(); i++) {
		                json.append("{");
		                json.append("\"key\": ");
		                json.append(sparseArray.keyAt(i));	
		                json.append(",");
		                json.append("\"order\": ");
		                json.append(sparseArray.valueAt(i));	
		                json.append("},");			                
		            }
		            
		            json.append("]");
		    
		        return json.toString();
		    }   
			return "";
		}
		
		
		public static  void setHomePageExit(boolean homePageExit) {
			/**************************************************************************************/
			/* mark flag  home page exit............                                             */
			/**************************************************************************************/
			PreferenceStore.Editor editor = preferences.edit();
			// Stored under home_page_exit; clearUserSession resets it to false.
			editor.putBoolean("home_page_exit", homePageExit);
			editor.commit();  
	    }
  
}
