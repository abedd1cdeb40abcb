/*
 * Runs a native engine inside a full-screen Android activity: lifecycle callbacks, surface events,
 * touches and key presses go to native methods, and the native side calls back through the
 * INativeCallbacks methods for dialogs, URLs, device info, store purchases and Play Games.
 * onCreate initialises JNI with the data directory and assets, builds a SurfaceView whose holder
 * reports to this class, then runs nativeOnCreate. Subclasses attach an optional
 * GoogleStoreService, AppiraterService and GAService through the register methods, and calls that
 * need them do nothing until then. Store and sign-in outcomes are encoded as JSON or plain strings
 * and posted to the library through NotificationBridge.
 */
package com.gs.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.Plus;
import com.gs.android.billing.GoogleStoreService;
import com.gs.android.phoneinfo.DeviceInfo;
import com.gs.android.services.AppiraterService;
import com.gs.android.services.GAService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends NativeCallbacksActivity implements SurfaceHolder.Callback,
    INativeCallbacks, GoogleStoreService.GoogleStoreServiceListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
  ////////////////////////////////////////////////////////////////////////
  public static final int TOUCH_BEGIN = 0;
  public static final int TOUCH_MOVE  = 1;
  public static final int TOUCH_END   = 2;
  public static final int TOUCH_CANCEL= 3;
  //////////////////////////////////////////////////////////////////////////
  public String getLanguage() {return Locale.getDefault().getLanguage();}
  // Google Client
  private GoogleApiClient mGoogleApiClient = null;
  //////////////////////////////////////////////////////////////////////////
  public BaseActivity() {
    super();
    // Registers this instance with NotificationBridge as its callback target at construction,
    // before any lifecycle method runs.
    NotificationBridge.setNativeCallbacks(this); // after super!!!
  }

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    super.onCreate(savedInstanceState);

    Utils.LOG("onCreate()");
    // JNI is initialised with the data directory and asset manager before the surface view exists
    // and before create() calls nativeOnCreate.
    initJNI(getApplicationInfo().dataDir, getAssets());
    // Make fullscreen
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // creating
    updateScreenOrientation();
    // The no-title and fullscreen requests above have to come first, because createContentView
    // calls setContentView and Android rejects window feature requests once content has been
    // added.
    createContentView();
    // The multitouch flag is settled here, before nativeOnCreate, and dispatchTouchEvent reads it
    // for every event afterwards.
    create();

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    
    Utils.logI("onDestroy()");
    // The store service is destroyed and released before nativeOnDestroy; the Play Games client is
    // then disconnected only if it is connected.
    destroy_2();

    // disconnect
    if (isSignedIn()){
        mGoogleApiClient.disconnect();
    }

    m_openedResources.clear();
    Utils.logI("onDestroy() done");
    // Ends the whole process after cleanup, so native state and all static values are discarded
    // rather than reused on the next launch; any cleanup must stay above this call.
    System.exit(0);
  }
  @Override protected void onStart()   {
    super.onStart();
    Utils.logI("onStart()");
    start();
    Utils.logI("onStart() done");
  }
  @Override protected void onStop()    {
    super.onStop();
    Utils.logI("onStop()");
    stop();
    Utils.logI("onStop() done");
  }

  @Override protected void onPause()  {
    super.onPause();
    Utils.logI("onPause()");
    pause();
    Utils.logI("onPause() done");
  }

  @Override protected void onResume() {
    super.onResume();
    Utils.logI("onResume()");
    resume();
    Utils.logI("onResume() done");
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // One handler serves both Play Games sign-in results and store results.
    activityResult(requestCode, resultCode, data);
  }

  public void surfaceCreated(SurfaceHolder holder)
  {
    Utils.logI("surfaceCreated()");
    nativeSurfaceCreated(holder.getSurface());
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
  {
    Utils.logI("surfaceChanged(format=" + format + " w=" + w + " h=" + h + ")");
    // The last reported size is kept so resume() can send it to the native side again after a
    // pause.
    m_width = w;
    m_height = h;
    nativeSurfaceChanged(holder.getSurface(), w, h);
  }

  public void surfaceDestroyed(SurfaceHolder holder)
  {
    Utils.logI("surfaceDestroyed()");
    nativeSurfaceDestroyed(holder.getSurface());
  }

  private void create()
  {
    // Needs both device support and the subclass opt-in; when false, dispatchTouchEvent reports
    // only pointer 0 with the raw action value.
    m_isMultiTouchEnabled = hasMultiTouchSupport() && isMultitouchEnabled();
    nativeOnCreate();
  }

  private void destroy_2()
  {
    if(m_googleStoreService != null){
      // Cleared so the store bridge methods and resume() skip the destroyed service.
      m_googleStoreService.destroy();
      m_googleStoreService = null;
    }
    nativeOnDestroy();
  
  }

  private void start()
  {
    nativeOnStart();
  }

  private void stop()
  {
    nativeOnStop();
  }

  private void pause()
  {
    m_wasPaused = true;
    nativeOnPause();
  }

  private void resume()
  {
    // The store service gets its resume hook before the native engine resumes.
    if (m_googleStoreService != null){
           m_googleStoreService.onActivityResume();
    }
    nativeOnResume();
    if (m_wasPaused)
    {
      // After a pause the native side is told the surface size again, using the values stored by
      // surfaceChanged; if surfaceChanged never ran, these are 0 and 0.
      nativeSurfaceChanged(m_surfaceView.getHolder().getSurface(),
          m_width, m_height);

      m_wasPaused = false;
    }
  }

  //Google Play Games
  private void activityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // RC_SIGN_IN results come only from the resolution screen started in onConnectionFailed; on
      // success the client connects again, and in every case the pending flag is cleared so a
      // later failure can start a new resolution.
      if (requestCode == RC_SIGN_IN && mGoogleApiClient != null)
      {
          if (resultCode == RESULT_OK && !mGoogleApiClient.isConnected()){
              mGoogleApiClient.connect();
          }
          m_IntentInProgress = false;
      }

      // Every result, sign-in ones included, is passed on to the store service as well.
      if(m_googleStoreService != null){
        m_googleStoreService.onActivityResult(requestCode, resultCode, data);
      }
  }

  private boolean wasPaused()
  {
    return m_wasPaused;
  }

  /**
   * A subclass may return false here to get portrait; updateScreenOrientation reads it during
   * onCreate.
   */
  public boolean supportsLandscapeMode() {
    return true;
  }

  protected final void updateScreenOrientation()
  {
    // The sensor variants, which allow either landscape or either portrait direction, exist only
    // from API level 9, hence the check above FROYO (8).
    if (supportsLandscapeMode()) {
      setRequestedOrientation(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ?
                              ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                              ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    else {
      setRequestedOrientation(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ?
                              ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT :
                              ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  private void createContentView()
  {
    m_surfaceView = new SurfaceView(this);
    // The activity itself receives the holder callbacks, which forward creation, size changes and
    // destruction of the surface to native code.
    m_surfaceView.getHolder().addCallback(this);
    setContentView(m_surfaceView);
  }

  public void showCloseDialogPopup()
  {
    // Not cancelable, so only a button closes it; the exit button finishes the activity, which
    // leads to onDestroy and process exit, while the back button only dismisses the dialog.
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    alertDialogBuilder
        .setMessage(Utils.getString(getApplicationContext(), "exit_popup_name"))
        .setCancelable(false)
        .setPositiveButton(Utils.getString(getApplicationContext(), "exit_button"), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            BaseActivity.this.finish();
          }
        })
        .setNegativeButton(Utils.getString(getApplicationContext(), "back_button"), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            dialog.cancel();
          }
        });

    AlertDialog closeDialog = alertDialogBuilder.create();
    closeDialog.setTitle(Utils.getString(getApplicationContext(), "app_name"));
    closeDialog.show();
  }

  public void showAlertMessage(String text)
  {
    // The single button just dismisses the dialog.
    showAlertMessage(text, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.cancel();
      }
    });
  }

  public void showAlertMessage(String text, DialogInterface.OnClickListener listener)
  {
    Utils.logI(" alert "+text);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setTitle(Utils.getString(getApplicationContext(), "app_name"));
    // Not cancelable, so the back key cannot close it; only the button, labelled with the literal
    // "Ok" rather than a resource string, dismisses it and runs listener.
    alertDialogBuilder
        .setMessage(text)
        .setCancelable(false)
        .setNegativeButton("Ok", listener);

    AlertDialog dialog = alertDialogBuilder.create();
    dialog.show();
  }

  public void openUrl(String url)
  {
    // Any exception, for example when no activity can handle the URI, is caught and ignored, so
    // the caller gets no failure signal.
    try {
      Utils.LOG("openUrl:"+ url);
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (Exception e) {
    }
  }
  public void onDiagnosticInfo(final String info)
  {
  }

  public void onNotificationMessage(int msg_type, String json_args)
  {
  }

  public void runOnRenderThread(Runnable r)
  {
    // Runs the task at once on the calling thread; a null task is ignored.
    if (r != null)
      r.run();
  }

  public GAService getGAService()
  {
    return m_gaService;
  }

  public void showRateDialog() {
    // Does nothing unless registerAppiraterService has been called.
    if (m_arService != null){
      m_arService.showRateDialog();
    }
  }

  public void onGameInited() {
    if(m_arService != null){
      // The rating service is initialised only once the native side reports that the game is
      // ready.
      m_arService.init();
    }
  }

  public void logConsole(String logText){
    Utils.logI(logText);
  }

  protected void registerAppiraterService(){
    m_arService = new AppiraterService(this);
  }

  protected void registerGAService(){
    // The tracking id comes from getGATrackId, which a subclass can override.
    m_gaService = new GAService(getGATrackId(), this);  
  }

  protected void registerInAppService(GoogleStoreService service){
       // Until this runs with a non-null service, every store bridge method and the store hooks in
       // resume and activityResult do nothing.
       m_googleStoreService = service;
  }
  protected String getGATrackId(){
        return "UA-XXXX-Y";
  }

  protected boolean isMultitouchEnabled()
  {
    return true;
  }

  private boolean hasMultiTouchSupport()
  {
    // Multitouch requires an API level above DONUT (4) and the multitouch touchscreen feature.
    return (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) &&
        getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
  }

  /**
   * Created in createContentView; resume() uses its holder to send the stored size again.
   */
  private SurfaceView m_surfaceView = null;
  private int         m_width       = 0;
  private int         m_height      = 0;
  /**
   * Set by pause() and cleared by resume() once the surface size has been sent again.
   */
  private boolean     m_wasPaused   = false;
  private boolean     m_isMultiTouchEnabled = false;
  private AppiraterService m_arService;
  private GAService   m_gaService;
  private GoogleStoreService   m_googleStoreService;

  Map<String, AssetFileDescriptor> m_openedResources = new HashMap<String, AssetFileDescriptor>();

  @Override
  public boolean dispatchTouchEvent(MotionEvent e)
  {
    // With multitouch on, the pointer index bits are masked off: a second finger going down gives
    // getAction() 0x0105, which masks to ACTION_POINTER_DOWN (5); unmasked it matches no case, so
    // touchType stays -1 and nothing is sent.
    final int action = m_isMultiTouchEnabled ? (e.getAction() & MotionEvent.ACTION_MASK) : e.getAction();

    int touchType = -1;
    switch (action)
    {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        touchType = TOUCH_BEGIN;
        break;
      case MotionEvent.ACTION_MOVE: touchType = TOUCH_MOVE; break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        touchType = TOUCH_END;
        break;
      case MotionEvent.ACTION_CANCEL: touchType = TOUCH_CANCEL; break;
    }

    // Unlisted actions, such as ACTION_OUTSIDE, leave touchType at -1 and are not forwarded.
    if (touchType != -1)
    {
      if (m_isMultiTouchEnabled)
      {
        // Down and up events concern a single pointer found by getActionIndex, while a move event
        // carries every active pointer, so each is reported with its own id.
        if (touchType != TOUCH_MOVE)
        {
          final int index = e.getActionIndex();
          nativeOnTouch(e.getX(index), e.getY(index), touchType, e.getPointerId(index));
        }
        else
        {
          for (int i = 0; i < e.getPointerCount(); ++i)
            nativeOnTouch(e.getX(i), e.getY(i), touchType, e.getPointerId(i));
        }
      }
      else
      {
        // Single-touch mode always reports the first pointer.
        final float px = e.getX();
        final float py = e.getY();
        final int pid = e.getPointerId(0);
        nativeOnTouch(px, py, touchType, pid);
      }
    }

    // Forwarding to native does not consume the event; normal view dispatch still runs.
    return super.dispatchTouchEvent(e);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      // Every back key event notifies the library, held-down repeats included; only the first
      // press is consumed, and repeats fall through to super.onKeyDown.
      NotificationBridge.nativeToLib(NotificationBridge.BACK_BTN_PRESSED, "");

    	// there would be consume event
      if (event.getRepeatCount() == 0)
        return true;
    }
    
    if (keyCode == KeyEvent.KEYCODE_MENU)
    {
      // Menu presses are reported but not consumed.
      NotificationBridge.nativeToLib(NotificationBridge.MENU_BTN_PRESSED, "");
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onLowMemory()
  {
    Utils.logI("onLowMemory");
    super.onLowMemory();
  }

  private DeviceInfo m_deviceInfo = new DeviceInfo();
  public void requestDeviceInfo()
  {
    Utils.LOG("deviceInfo");

    // Device type, connection type, OS version, language and package name are written into
    // m_deviceInfo, which keeps its values between calls.
    DeviceInfo.EConnectionType connType = Utils.connectionType(getApplicationContext());
    if(Utils.isTablet(getApplicationContext()))  {
      m_deviceInfo.setDeviceType(DeviceInfo.DEVICE_TYPE_TABLET);
    } else {
      m_deviceInfo.setDeviceType(DeviceInfo.DEVICE_TYPE_PHONE);
    }
    m_deviceInfo.setConnectionType(connType);

    m_deviceInfo.setOsVersion(Utils.osVersion());
    m_deviceInfo.setLanguage(getLanguage());
    m_deviceInfo.setApplicationId(getApplicationContext().getPackageName());

    // Nothing is sent while the connection type is unknown, so the library gets no reply in that
    // case.
    if(connType != DeviceInfo.EConnectionType.E_CONNECTION_UNKNOWN){
      sendDeviceInfoToLib();
    }
  }

  public void requestIsPackageInstalled(String packageId)
  {
    boolean isPackageInstalled = Utils.isAppInstalled(getApplicationContext(), packageId);
    // The reply holds PACKAGE_ID and IS_INSTALLED and goes out with message code -4; if building
    // the JSON fails, nothing is sent.
    JSONObject infoJson = new JSONObject();
    try{
      infoJson.put("PACKAGE_ID", packageId);
      infoJson.put("IS_INSTALLED", isPackageInstalled);
    } catch (JSONException e) {
      e.printStackTrace();
      return;
    }
    String infoJsonStr = infoJson.toString();
    NotificationBridge.nativeToLib(-4, infoJsonStr);
  }

  /////////////////////////////////////////////////
  //  GoogleStore functions
  /////////////////////////////////////////////////
  public void storeStartObserver()
  {
      // Each store bridge method forwards to the registered GoogleStoreService and does nothing
      // when none is registered or after onDestroy has cleared it.
      if(m_googleStoreService != null){
        m_googleStoreService.startObserver();
      }
  }
    
  public void storeStopObserver()
  {
    if(m_googleStoreService != null){
      m_googleStoreService.stopObserver();
    }
  }

  public void storeValidateProductIdentifier(String productId)
  {
    if(m_googleStoreService != null){
      m_googleStoreService.validateProductIdentifier(productId);
    }
  }

  public void storeMakePaymentForProduct(String productId)
  {
    if(m_googleStoreService != null){
      m_googleStoreService.makePaymentForProduct(productId);
    }
  }

  public void storeFinishTransaction(JSONObject dataJsonObj)
  {
    if(m_googleStoreService != null){
      m_googleStoreService.finishTransaction(dataJsonObj);
    }
  }

  public void storeFindTransaction(String productId)
  {
    if(m_googleStoreService != null){
      m_googleStoreService.findTransaction(productId);
    }
  }

  //Google Play GoogleStore Callbacks
  public void onValidateProduct(String productId){
    // Store callbacks turn results into JSON strings and post them with callNativeToLib; a
    // JSONException drops the notification entirely.
    JSONObject jsonObj = new JSONObject();
    try {
      jsonObj.put("productId", productId);
    } catch (JSONException e) {
      e.printStackTrace();
      return;
    } 
    String jsonMsg = jsonObj.toString();
    
    NotificationBridge.callNativeToLib(NotificationBridge.PS_NATIVE_STORE_DID_VALIDATE_PRODUCT, jsonMsg);
  }

  public void onValidateProductWithError(String productId, int errorCode){
    JSONObject jsonObj = new JSONObject();
    try {
      // Only the error code is sent; the product id is not part of this message.
      jsonObj.put("errorCode", errorCode);
    } catch (JSONException e) {
      e.printStackTrace();
      return;
    } 
    String jsonMsg = jsonObj.toString();
    NotificationBridge.callNativeToLib(NotificationBridge.PS_NATIVE_STORE_DID_VALIDATE_PRODUCT_WITH_ERROR, jsonMsg);
  }

  public void onPaymentComplete(HashMap<String, String> transactionData){
    JSONObject jsonObj = new JSONObject();

    try {

      // HashMap.get returns null for a missing key, and JSONObject.put with a null value removes
      // the name, so absent fields are left out of the message. The purchaseData entry is sent
      // under the name signedData.
      jsonObj.put("productId", transactionData.get("productId"));
      jsonObj.put("errorCode", transactionData.get("errorCode"));
      jsonObj.put("transactionState", transactionData.get("transactionState"));
      jsonObj.put("transactionIdentifier", transactionData.get("transactionIdentifier"));
      jsonObj.put("signature", transactionData.get("signature"));
      jsonObj.put("signedData", transactionData.get("purchaseData"));

    } catch (JSONException e) {
      e.printStackTrace();
      return;
    }
    String jsonMsg = jsonObj.toString();

    NotificationBridge.callNativeToLib(NotificationBridge.PS_NATIVE_STORE_DID_COMPLETE_TRANSACTION, jsonMsg);
  }

  public void onPaymentFail(HashMap<String, String> transactionData){
    JSONObject jsonObj = new JSONObject();
    try {
      // Failure messages carry only productId and errorCode.
      jsonObj.put("productId", transactionData.get("productId"));
      jsonObj.put("errorCode", transactionData.get("errorCode"));

    } catch (JSONException e) {
      e.printStackTrace();
      return;
    }
    String jsonMsg = jsonObj.toString();
    NotificationBridge.callNativeToLib(NotificationBridge.PS_NATIVE_STORE_DID_FAIL_TRANSACTION, jsonMsg);
  }

  public void onTransactionFound(HashMap<String, String> transactionData){
    JSONObject jsonObj = new JSONObject();

    try {

      // Same fields as a completed payment, minus transaction state and identifier.
      jsonObj.put("productId", transactionData.get("productId"));
      jsonObj.put("errorCode", transactionData.get("errorCode"));
      jsonObj.put("signature", transactionData.get("signature"));
      jsonObj.put("signedData", transactionData.get("purchaseData"));

    } catch (JSONException e) {
      e.printStackTrace();
      return;
    }
    String jsonMsg = jsonObj.toString();
    NotificationBridge.callNativeToLib(NotificationBridge.PS_NATIVE_STORE_DID_FOUND_TRANSACTION, jsonMsg);
  }  

  //////////////////////////////////////////////
  //   Google Play Games
  //////////////////////////////////////////////
  private static final int RC_SIGN_IN = 9001;
  /**
   * Request code for the achievements and leaderboard screens; activityResult does nothing with it
   * except pass it on to the store service.
   */
  private static final int RC_UNUSED = 5001;
  /**
   * True while a sign-in resolution screen is open, so onConnectionFailed does not launch a second
   * one; cleared by activityResult, by a failed launch or by an error report.
   */
  private boolean m_IntentInProgress = false;



  private void sendDeviceInfoToLib(){
    JSONObject infoJsonObj = new JSONObject();
    try{
      infoJsonObj.put("OS_VERSION", m_deviceInfo.osVersion());
      infoJsonObj.put("DEVICE_TYPE", m_deviceInfo.deviceType());
      infoJsonObj.put("CONNECTION_TYPE", m_deviceInfo.connectionType());

      // A missing country or city is sent as "*".
      String country = m_deviceInfo.country();
      if(country == null){country = "*";}
      infoJsonObj.put("COUNTRY", country);

      String city = m_deviceInfo.city();
      if(city == null){city = "*";}
      infoJsonObj.put("CITY", city);
      infoJsonObj.put("LANGUAGE", m_deviceInfo.language());
      infoJsonObj.put("APPLICATION_ID", m_deviceInfo.applicationId());
    } catch (JSONException e) {
      e.printStackTrace();
      return;
    } 
    String jsonMsg = infoJsonObj.toString();
    Utils.LOG("sendDeviceInfoToLib:" +jsonMsg);
    NotificationBridge.callNativeToLib(-3, jsonMsg);  
  }

  public void gsConnect(){
    // The client is built once, with the Plus and Games APIs and their scopes, and reused for
    // every later connect, reconnect and disconnect.
    if(mGoogleApiClient == null){
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }

    Utils.LOG("GPS_CONNECT");
    if (mGoogleApiClient != null){
        mGoogleApiClient.connect();
    }
  }

  public void gsReconnect(){
    Utils.LOG("GPS_RECONNECT");
    // Does nothing before gsConnect has built the client.
    if (mGoogleApiClient != null){
        mGoogleApiClient.reconnect();
    }
  }

  public void gsDisconnect(){
      // The library is told only when a connected client was actually disconnected; otherwise the
      // call is silent.
      if (isSignedIn()){
          mGoogleApiClient.disconnect();
          NotificationBridge.nativeToLib(NotificationBridge.GS_DISCONNECTED, "disconnected");
      }
  }

  public void onConnected(Bundle bundle) {
    Utils.LOG("onConnected(): connected to Google APIs");

    Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);

    String displayName;
    // A null current player is reported as "???", so the library always receives GS_CONNECTED
    // after a connection.
    if (player == null){
        Utils.LOG("mGamesClient.getCurrentPlayer() is NULL!");
        displayName = "???";
    } else {
        displayName = player.getDisplayName();
    }
    Utils.LOG("displayName is " + displayName);

    NotificationBridge.nativeToLib(NotificationBridge.GS_CONNECTED, displayName);
  }
  public void onConnectionSuspended(int i) {
    Utils.LOG("onConnectionSuspended(): attempting to connect");
    // Reconnects straight away after a suspension.
    mGoogleApiClient.connect();
  }

  public void onConnectionFailed(ConnectionResult connectionResult) {
    Utils.LOG("onConnectionFailed():"+ connectionResult);
    // With a resolution available and none pending, the resolution screen starts under RC_SIGN_IN
    // and its result returns through activityResult; if launching fails, the flag is reset and a
    // plain connect is retried. Otherwise the library gets GS_CONNECT_ERROR with the result text.
    if (!m_IntentInProgress && connectionResult.hasResolution()) {
        try {
            m_IntentInProgress = true;
            startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            m_IntentInProgress = false;
            mGoogleApiClient.connect();
        }
    } else {
        m_IntentInProgress = false;
        NotificationBridge.nativeToLib(NotificationBridge.GS_CONNECT_ERROR, "error_code:"+connectionResult.toString());
    }
  }



//////////////////////////////////////////////
//UI
//////////////////////////////////////////////

  private boolean isSignedIn() {
      // Guards every Play Games action below; false before gsConnect and whenever the client is
      // not connected.
      return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
  }

  public void showAchievements(){
      // When not signed in, a localized alert is shown instead of the Play Games screen.
      if (isSignedIn()) {
          startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_UNUSED);
      } else {
          showAlertMessage(Utils.getString(getApplicationContext(), "achievements_not_available"));
      }
  }

  public void showLeaderboards(){
      Utils.LOG("GPS_LEADERBOARDS_OPEN");
      if (isSignedIn()) {
          startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), RC_UNUSED);
      } else {
          showAlertMessage(Utils.getString(getApplicationContext(), "leaderboards_not_available"));
      }
  }

  public void showLeaderboard(String leaderBoardId){
      Utils.LOG("GPS_LEADERBOARD_OPEN");
      if (isSignedIn()) {
          startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderBoardId), RC_UNUSED);
      } else {
          showAlertMessage(Utils.getString(getApplicationContext(), "leaderboards_not_available"));
      }
  }

//////////////////////////////////////////////////////////
//   Achievements + Leaderboards
//////////////////////////////////////////////////////////
  public void submitScore(String leaderBoardId, long value) {
      Utils.LOG("GPS_SUBMIT_SCORE");
      // Scores and unlocks are dropped silently when not signed in; nothing is queued for later.
      if (isSignedIn()) {
          Games.Leaderboards.submitScore(mGoogleApiClient, leaderBoardId, value);
      }
  }

  public void unlockAchievement(String achievementId) {
      Utils.LOG("GPS_UNLOCK_ACHIEVEMENT");
      if (isSignedIn()) {
          Games.Achievements.unlock(mGoogleApiClient, achievementId);
      }
  }

  public void progressiveAchievement(String achievementId, int oldValue, int newValue, int maxValue) {
      Utils.LOG("GPS_INCREMENT_ACHIEVEMENT");
      if (isSignedIn()) {
        // Only the positive difference is sent: oldValue 3 and newValue 7 increment by 4, while an
        // equal or lower newValue sends nothing.
        if (newValue > oldValue)
            Games.Achievements.increment(mGoogleApiClient, achievementId, newValue - oldValue);
      }
  }
}
