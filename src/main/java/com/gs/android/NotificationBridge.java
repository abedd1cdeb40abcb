/*
 * Passes messages between the native game library and Java as an integer type code plus a JSON
 * string. libToNative takes requests from native code, queues them on the UI thread through the
 * registered INativeCallbacks, and switches on the code to call a handler method, parsing JSON
 * fields first for analytics, store and games codes. callNativeToLib sends the other way through
 * the native nativeToLib. Both directions do nothing until setNativeCallbacks stores a non-null
 * handler in the shared static field.
 */
package com.gs.android;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBridge {

	/**
	 * Codes for libToNative's type argument; a code with no case there is passed to
	 * onNotificationMessage.
	 */
	public static final int SHOW_DIALOG_MESSAGE   = 2;
	public static final int NAVIGATE_TO_URL       = 3;
	public static final int DEBUG_INFO            = 4;
	public static final int REQUEST_PACKAGE_NAME  = 5;
	public static final int SHOW_RATE_DIALOG      = 6;
	public static final int ON_GAME_INITED        = 7;
	public static final int REQUEST_RESOURCE_BY_NAME        = 8;
	public static final int LOG                   = 9;
	public static final int REQUEST_DEVICE_INFO   = 10;
	public static final int REQUEST_IS_PACKAGE_INSTALLED =11;
	public static final int BACK_BTN_PRESSED 		= 12;
	public static final int MENU_BTN_PRESSED 		= 13;
	/**
	 * Handled in the switch like the others, where it opens the close-app popup.
	 */
	public static final int DIALOG_CLOSE_APP         = 1;
	// Custom actions for special requirements from games
	public static final int CUSTOM_ACTION_ID         = 10000;
	
	// In-App notifications
	public static final int INAPP_MAKE_PURCHASE          = 100;
	/**
	 * These two codes have empty cases, while INAPP_GET_PURCHASED_ITEMS has no case and so reaches
	 * the default branch.
	 */
	public static final int INAPP_GET_AVAILABLE_ITEMS    = 101;
	public static final int INAPP_GET_PURCHASED_ITEMS    = 102;
	
	/**
	 * None of the negative codes has a case in libToNative.
	 */
	public static final int ON_PURCHASE_COMPLETE         = -100;
	public static final int SEND_AVAILABLE_ITEMS         = -101;
	public static final int SEND_PURCHASED_ITEMS         = -102;
	
	public static final int PS_STORE_MANAGER_START_OBSERVER   = 400;
	public static final int PS_STORE_MANAGER_STOP_OBSERVER    = 401;
	public static final int PS_STORE_MANAGER_VALIDATE_PRODUCT = 402;
	public static final int PS_STORE_MANAGER_MAKE_PAYMENT     = 403;
	public static final int PS_STORE_MANAGER_FINISH_TRANSACTION     = 404;
	public static final int PS_STORE_MANAGER_FIND_TRANSACTION     = 405;
	
	public static final int PS_NATIVE_STORE_DID_VALIDATE_PRODUCT            = -400;
	public static final int PS_NATIVE_STORE_DID_VALIDATE_PRODUCT_WITH_ERROR = -401;
	public static final int PS_NATIVE_STORE_DID_COMPLETE_TRANSACTION        = -402;
	public static final int PS_NATIVE_STORE_DID_FAIL_TRANSACTION            = -403;
	public static final int PS_NATIVE_STORE_DID_FOUND_TRANSACTION           = -404;

	public static final int GS_CONNECT       		= 1000;
	public static final int GS_RECONNECT     		= 1001;
	public static final int GS_CONNECTED          	= 1002;
	public static final int GS_CONNECT_ERROR      	= 1003;
	public static final int GS_DISCONNECT         	= 1004;
	public static final int GS_DISCONNECTED      	= 1005;
	public static final int GS_ACHIEVEMENTS_OPEN  	= 1006;
	public static final int GS_LEADERBOARDS_OPEN  	= 1007;
	public static final int GS_LEADERBOARD_OPEN  	= 1008;
	public static final int GS_SUBMIT_SCORE  		= 1009;
	public static final int GS_UNLOCK_ACHIEVEMENT  	= 1010;
	public static final int GS_PROGRESSIVE_ACHIEVEMENT  	= 1011;
	
	// Facebook
	public static final int FB_LOGIN          = 300;
	public static final int FB_LOGIN_RESPONSE = -300;
	
	// Google Analytics
	public static final int GA_SEND_EVENT         = 200;
	public static final int GA_SEND_SCREEN        = 201;
	public static final int GA_SEND_TIMING        = 202;
	
	/**
	 * Key names read from the JSON payloads of the games cases below.
	 */
	private static final String LEADERBOARD_ID = "LEADERBOARD_ID";
	private static final String LEADERBOARD_SCORE = "LEADERBOARD_SCORE";
	private static final String ACHIEVEMENT_ID = "ACHIEVEMENT_ID";
	private static final String ACHIEVEMENT_OLD_VALUE = "ACHIEVEMENT_OLD_VALUE";
	private static final String ACHIEVEMENT_NEW_VALUE = "ACHIEVEMENT_NEW_VALUE";
	private static final String ACHIEVEMENT_MAX_VALUE = "ACHIEVEMENT_MAX_VALUE";
	
	
	/**
	 * Shared by both directions and checked for null by each entry point; null until
	 * setNativeCallbacks is called.
	 */
	public static INativeCallbacks nativeCallbacks = null;
	
	
	public static native void nativeToLib(int type, String json);

	public static void setNativeCallbacks(INativeCallbacks _nativeCallbacks) {
		nativeCallbacks = _nativeCallbacks;
	}
	
	/**
	 * Runs on the caller's thread, unlike libToNative, and silently drops the message when no
	 * handler is registered.
	 */
	public static void callNativeToLib(final int type, final String json) {
		if (nativeCallbacks != null) {
			nativeToLib(type, json);
		}
	}
	
	/**
	 * Returns at once; the switch runs later on the UI thread using the captured final arguments.
	 */
	public static void libToNative(final int _type, final String _paramsJson) {
		if (nativeCallbacks != null) {
			/* Run all native code in UI thread */
			nativeCallbacks.runOnUiThread(new Runnable() {
		          public void run() {
		        	  Utils.LOG("libToNative:" + _type);
		              switch (_type) {
		              case SHOW_DIALOG_MESSAGE:
		            	  nativeCallbacks.showAlertMessage(_paramsJson);
		            	  break;
		              case NAVIGATE_TO_URL:
		            	  nativeCallbacks.openUrl(_paramsJson);
		            	  break;
		              case DEBUG_INFO:
		            	  nativeCallbacks.onDiagnosticInfo(_paramsJson);
		            	  break;
		              // Empty cases consume the code without any action, so it never reaches the
		              // default branch.
		              case REQUEST_PACKAGE_NAME:
		            	  break;
		              case REQUEST_DEVICE_INFO:
		            	  nativeCallbacks.requestDeviceInfo();
		            	  break;
		              case REQUEST_IS_PACKAGE_INSTALLED:
		            	  nativeCallbacks.requestIsPackageInstalled(_paramsJson);
		            	  break;
		              case REQUEST_RESOURCE_BY_NAME:
		            	  break;
		              case SHOW_RATE_DIALOG:
		            	  nativeCallbacks.showRateDialog();
		            	  break;
		              case ON_GAME_INITED:
		            	  nativeCallbacks.onGameInited();
		            	  break;
		              case LOG:
		            	  nativeCallbacks.logConsole(_paramsJson);
		            	  break;
		              
		              case INAPP_MAKE_PURCHASE:
		            	  break;
		              case INAPP_GET_AVAILABLE_ITEMS:
		            	  break;
		              case FB_LOGIN:
		            	  break;
		              // getString and getLong throw JSONException on a missing key, which is
		              // caught and printed, so the event is dropped. For example,
		              // {"eventCategory":"ui","eventAction":"tap","eventLabel":"play","eventValue":1}
		              // gives sendGAEvent("ui","tap","play",1).
		              case GA_SEND_EVENT: {
		            	  try {
							JSONObject jo = new JSONObject(_paramsJson);
							String eventCategory = jo.getString("eventCategory");
							String eventAction = jo.getString("eventAction");
							String eventLabel = jo.getString("eventLabel");
							Long eventValue = jo.getLong("eventValue");
							if (eventCategory != null && eventAction != null) {
								nativeCallbacks.getGAService().sendGAEvent(eventCategory, eventAction, eventLabel, eventValue);
							}
		            	  } catch (JSONException e) { e.printStackTrace(); }
		            	  break;
		              }
		              case GA_SEND_SCREEN: {
		            	  try {
							JSONObject jo = new JSONObject(_paramsJson);
							String screenName = jo.getString("screenName");
							if (screenName != null) {
								nativeCallbacks.getGAService().sendGAScreen(screenName);
							}
		            	  } catch (JSONException e) { e.printStackTrace(); }
		            	  break;
		              }
		              // The interval is passed second, between category and name, not in the order
		              // the keys are read.
		              case GA_SEND_TIMING: {
		            	  try {
							JSONObject jo = new JSONObject(_paramsJson);
							String timingCategory = jo.getString("timingCategory");
							Long timingInterval = jo.getLong("timingInterval");
							String timingName = jo.getString("timingName");
							String timingLabel = jo.getString("timingLabel");
							if (timingCategory != null && timingName != null && timingLabel != null) {
								nativeCallbacks.getGAService().sendGATiming(timingCategory, timingInterval, timingName, timingLabel);
							}
		            	  } catch (JSONException e) { e.printStackTrace(); }
		            	  break;
		              }
		              case PS_STORE_MANAGER_START_OBSERVER:
		            	  nativeCallbacks.storeStartObserver();
		            	  break;
		              case PS_STORE_MANAGER_STOP_OBSERVER:
		            	  nativeCallbacks.storeStopObserver();
		            	  break;
		              case PS_STORE_MANAGER_VALIDATE_PRODUCT:
		            	  nativeCallbacks.storeValidateProductIdentifier(_paramsJson);
		            	  break;
		              case PS_STORE_MANAGER_MAKE_PAYMENT:
		            	  nativeCallbacks.storeMakePaymentForProduct(_paramsJson);
		            	  break;
		            // Unlike the validate and payment cases, which pass the raw string, this case
		            // parses the JSON and passes the object; malformed JSON only prints a stack
		            // trace.
		            case PS_STORE_MANAGER_FINISH_TRANSACTION:
		            	{
		            		JSONObject jo;
							try {
								jo = new JSONObject(_paramsJson);
			            		nativeCallbacks.storeFinishTransaction(jo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
		            	}
		            	break;
		              case PS_STORE_MANAGER_FIND_TRANSACTION:
		            	  nativeCallbacks.storeFindTransaction(_paramsJson);
		            	  break;
		            case GS_CONNECT:
		            	nativeCallbacks.gsConnect();
		            	break;
		            case GS_RECONNECT:
		            	nativeCallbacks.gsReconnect();
		            	break;
		            case GS_DISCONNECT:
		            	nativeCallbacks.gsDisconnect();
		            	break;
		            // Only ACHIEVEMENT_ID is read; a missing key aborts the call.
		            case GS_UNLOCK_ACHIEVEMENT:
		            	try {
							JSONObject jo = new JSONObject(_paramsJson);
							String achievementId = jo.getString(ACHIEVEMENT_ID);
							Utils.LOG("GPS_UNLOCK_ACHIEVEMENT " + achievementId);
							nativeCallbacks.unlockAchievement(achievementId);
		            	} catch (JSONException e) {
		            		e.printStackTrace();
		            	}
		            	break;
		            // For example,
		            // {"ACHIEVEMENT_ID":"a","ACHIEVEMENT_OLD_VALUE":2,"ACHIEVEMENT_NEW_VALUE":5,"ACHIEVEMENT_MAX_VALUE":10}
		            // gives progressiveAchievement("a",2,5,10); any missing key skips the call.
		            case GS_PROGRESSIVE_ACHIEVEMENT:
		            	try {
							JSONObject jo = new JSONObject(_paramsJson);
							String achievementId = jo.getString(ACHIEVEMENT_ID);
							int oldValue = jo.getInt(ACHIEVEMENT_OLD_VALUE);
							int newValue = jo.getInt(ACHIEVEMENT_NEW_VALUE);
							int maxValue = jo.getInt(ACHIEVEMENT_MAX_VALUE);
							Utils.LOG("GPS_INCREMENT_ACHIEVEMENT " +achievementId +":"+oldValue +":"+newValue+":"+maxValue);
		            		nativeCallbacks.progressiveAchievement(achievementId, oldValue, newValue, maxValue);
		            	} catch (JSONException e) {
		            		e.printStackTrace();
		            	}
		            	break;
		            // The score is read as a long, so values above the int range pass through
		            // unchanged.
		            case GS_SUBMIT_SCORE:
		            	try {
							JSONObject jo = new JSONObject(_paramsJson);
							String leaderBoardId = jo.getString(LEADERBOARD_ID);
							long leaderBoardScore = jo.getLong(LEADERBOARD_SCORE);
							Utils.LOG("GPS_SUBMIT_SCORE " +leaderBoardId +":"+leaderBoardScore);
							nativeCallbacks.submitScore(leaderBoardId, leaderBoardScore);
		            	} catch (JSONException e) {
		            		e.printStackTrace();
		            	}
		            	break;
		            case GS_LEADERBOARD_OPEN:
		            	try {
							JSONObject jo = new JSONObject(_paramsJson);
							String leaderBoardId = jo.getString(LEADERBOARD_ID);
							nativeCallbacks.showLeaderboard(leaderBoardId);
		            	} catch (JSONException e) {
		            		e.printStackTrace();
		            	}
		            	break;
		            case GS_LEADERBOARDS_OPEN:
		            	nativeCallbacks.showLeaderboards();
		            	break;
		            case GS_ACHIEVEMENTS_OPEN:
		            	nativeCallbacks.showAchievements();
		            	break;
		            case DIALOG_CLOSE_APP:
		            	nativeCallbacks.showCloseDialogPopup();
		            	break;
		            // Also receives codes defined above that have no case, such as
		            // BACK_BTN_PRESSED, MENU_BTN_PRESSED and GS_CONNECTED.
		            default:
		            	/* Give native app chance to create a new feature for
		            	 * our wrapper */
		            	nativeCallbacks.onNotificationMessage(_type, _paramsJson);
		              }
		          }
		        });
		}
	}
}
