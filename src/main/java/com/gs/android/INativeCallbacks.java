/*
 * Lists the operations available on the callback host that BaseActivity registers with
 * NotificationBridge: dialogs, URLs, analytics and rating services, device and package queries,
 * store purchases, and Play Games sign-in, achievements and leaderboards. Each returns nothing
 * except getGAService, so results travel back separately.
 */
package com.gs.android;

import com.gs.android.services.GAService;

import org.json.JSONObject;

public interface INativeCallbacks
{
  void runOnUiThread(Runnable r);
  void runOnRenderThread(Runnable r);
  void showCloseDialogPopup();
  void showAlertMessage(String text);
  void openUrl(String url);
  void onDiagnosticInfo(String info);
  void onNotificationMessage(int msg_type, String json_args);
  void showRateDialog();
  void onGameInited();
  GAService getGAService();
  void logConsole(String logText);
  void requestDeviceInfo();
  void requestIsPackageInstalled(String packageId);
  
  //Google storeService Callbacks
  void storeStartObserver();
  /**
   * In BaseActivity, the outcomes of these store requests arrive later as JSON messages posted
   * through NotificationBridge.
   */
  void storeStopObserver();
  void storeValidateProductIdentifier(String productId);
  void storeMakePaymentForProduct(String productId);
  void storeFinishTransaction(JSONObject dataJsonObj);
  void storeFindTransaction(String productId);

  //Google Play Game Callbacks
  void gsConnect();
  void gsReconnect();
  void gsDisconnect();
  void showAchievements();
  void showLeaderboards();
  void showLeaderboard(String leaderBoardId);
  void submitScore(String leaderBoardId, long value);  
  void unlockAchievement(String achievementId);
  void progressiveAchievement(String achievementId, int oldValue, int newValue, int maxValue);
}
