/*
 * Sells in-app products through the Play Store's billing service. startObserver binds to it, and
 * onServiceConnected keeps the service only if it reports billing supported; every request method
 * checks that service and answers BILLING_UNAVAILABLE without it. Product checks, purchase lookups
 * and failed payments each report through the listener. A payment is a two-step call:
 * makePaymentForProduct starts the buy screen and remembers the product, then the activity must
 * forward the screen's result to onActivityResult, which reports completion or failure.
 * finishTransaction consumes a purchase only when the listener calls its product consumable, and
 * logs the outcome instead of reporting it.
 */
package com.gs.android.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.gs.android.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The in-app store on Google Play's billing service, version 3, type "inapp". Every answer goes to
 * the listener; a call while no service is connected answers with BILLING_UNAVAILABLE.
 */
public class GoogleStoreService implements ServiceConnection
{
  /**
   * Every result leaves the class through these callbacks; isConsumableProduct is the one the
   * class asks instead of tells, and finishTransaction uses it to decide whether a purchase is
   * consumed.
   */
  public interface GoogleStoreServiceListener
  {
    void onValidateProduct(String productId);
    void onValidateProductWithError(String productId, int errorCode);
    void onPaymentComplete(HashMap<String, String> transactionData);
    void onPaymentFail(HashMap<String, String> transactionData);
    void onTransactionFound(HashMap<String, String> transactionData);
    boolean isConsumableProduct(String productId);
  }

  /**
   * Passed as the first argument to every billing service call, together with the app's package
   * name.
   */
  private static final int API_VERSION = 3;
  private static final String ITEM_TYPE_INAPP = "inapp";
  // Its own request code, apart from the sign-in (9001) and games screens (5001).
  private static final int RC_BUY = 7001;

  /**
   * Compared against codes from the service; a reply with no RESPONSE_CODE also counts as
   * RESULT_OK, see responseCode.
   */
  private static final int RESULT_OK = 0;
  private static final int RESULT_USER_CANCELED = 1;
  private static final int RESULT_BILLING_UNAVAILABLE = 3;
  private static final int RESULT_ITEM_UNAVAILABLE = 4;
  private static final int RESULT_ITEM_NOT_OWNED = 8;

  private final Activity m_activity;
  private final GoogleStoreServiceListener m_listener;
  /**
   * Non-null only between an onServiceConnected whose isBillingSupported returned RESULT_OK and
   * the next unbind; every request method tests it first.
   */
  private IInAppBillingService m_service = null;
  /**
   * Whether the caller wants the connection; onActivityResume binds again only while this is set
   * and no binding is held.
   */
  private boolean m_isObserving = false;
  /**
   * The result of bindService; unbind calls unbindService only when this is set, so
   * onServiceDisconnected followed by stopObserver unbinds once.
   */
  private boolean m_isBound = false;
  /**
   * The product of the last buy screen started; onActivityResult uses it for failure reports,
   * whose result data carries no product.
   */
  private String m_pendingProductId = null;

  public GoogleStoreService(Activity activity, GoogleStoreServiceListener listener)
  {
    m_activity = activity;
    m_listener = listener;
  }

  /**
   * The flag is set before bind so that a bind that returns false can be retried by
   * onActivityResume.
   */
  public void startObserver()
  {
    m_isObserving = true;
    bind();
  }

  public void stopObserver()
  {
    m_isObserving = false;
    unbind();
  }

  public void destroy()
  {
    stopObserver();
  }

  public void onActivityResume()
  {
    // The connection was lost while observing: bind again.
    if (m_isObserving && !m_isBound) {
      bind();
    }
  }

  /**
   * Asks getSkuDetails about a one-item list and reports onValidateProduct only if a returned
   * detail's productId equals the id. Otherwise the error carries the last code reached:
   * BILLING_UNAVAILABLE with no service, the service's code when it is not OK, and
   * ITEM_UNAVAILABLE when an OK list lacks the id; an exception such as a missing DETAILS_LIST or
   * bad JSON keeps whichever of these was set.
   */
  public void validateProductIdentifier(String productId)
  {
    int response = RESULT_BILLING_UNAVAILABLE;
    try {
      if (m_service != null) {
        Bundle query = new Bundle();
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(productId);
        query.putStringArrayList("ITEM_ID_LIST", ids);
        Bundle details = m_service.getSkuDetails(API_VERSION, packageName(), ITEM_TYPE_INAPP, query);
        response = responseCode(details);
        if (response == RESULT_OK) {
          // Assumed until a matching detail is found, so an OK reply with an empty list reports
          // error 4.
          response = RESULT_ITEM_UNAVAILABLE;
          for (String detail : details.getStringArrayList("DETAILS_LIST")) {
            if (productId.equals(new JSONObject(detail).getString("productId"))) {
              m_listener.onValidateProduct(productId);
              return;
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    m_listener.onValidateProductWithError(productId, response);
  }

  /**
   * On an OK reply the buy screen starts with RC_BUY and nothing is reported yet; the outcome
   * arrives later through onActivityResult. A non-OK reply or a missing service reports
   * onPaymentFail with that code at once.
   */
  public void makePaymentForProduct(String productId)
  {
    int response = RESULT_BILLING_UNAVAILABLE;
    try {
      if (m_service != null) {
        Bundle buy = m_service.getBuyIntent(API_VERSION, packageName(), productId, ITEM_TYPE_INAPP, "");
        response = responseCode(buy);
        if (response == RESULT_OK) {
          // Stored before the screen starts, because the failure path of onActivityResult has no
          // other source for the product id.
          m_pendingProductId = productId;
          PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
          m_activity.startIntentSenderForResult(buyIntent.getIntentSender(), RC_BUY, new Intent(), 0, 0, 0);
          return;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    m_listener.onPaymentFail(transaction(productId, response));
  }

  /**
   * Other request codes are ignored, so the activity may forward every result here. Success needs
   * an OK code plus both the purchase data and the signature; anything else reports onPaymentFail
   * for the pending product. Example: extras with RESPONSE_CODE 1 give onPaymentFail with the
   * pending id and errorCode "1"; an OK reply lacking the signature fails with errorCode "0".
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode != RC_BUY) {
      return;
    }
    // A buy screen closed without data was cancelled.
    int response = data == null ? RESULT_USER_CANCELED : responseCode(data.getExtras());
    String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
    String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
    Utils.LOG("GoogleStoreService::onActivityResult response:" + response + " data:" + purchaseData);
    try {
      if (response == RESULT_OK && purchaseData != null && signature != null) {
        JSONObject purchase = new JSONObject(purchaseData);
        // The product id comes from the purchase JSON, not from m_pendingProductId; optInt and
        // optString give 0 and "" when purchaseState or orderId is missing.
        HashMap<String, String> transactionData = transaction(purchase.getString("productId"), RESULT_OK);
        transactionData.put("transactionState", String.valueOf(purchase.optInt("purchaseState")));
        transactionData.put("transactionIdentifier", purchase.optString("orderId"));
        transactionData.put("signature", signature);
        transactionData.put("purchaseData", purchaseData);
        m_listener.onPaymentComplete(transactionData);
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    m_listener.onPaymentFail(transaction(m_pendingProductId, response));
  }

  /**
   * dataJsonObj is what onPaymentComplete sent to native code: productId and signedData, the
   * purchase JSON that holds the token.
   */
  public void finishTransaction(JSONObject dataJsonObj)
  {
    // A missing productId becomes "", and the listener decides whether that is consumable.
    String productId = dataJsonObj.optString("productId");
    if (!m_listener.isConsumableProduct(productId)) {
      Utils.LOG("GoogleStoreService::finishTransaction " + productId + " is not consumable");
      return;
    }
    int response = RESULT_BILLING_UNAVAILABLE;
    try {
      if (m_service != null) {
        // signedData is itself a JSON string, so it is parsed a second time to reach
        // purchaseToken.
        String token = new JSONObject(dataJsonObj.getString("signedData")).getString("purchaseToken");
        // The response is only logged below; no listener call reports a consumption.
        response = m_service.consumePurchase(API_VERSION, packageName(), token);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Utils.LOG("GoogleStoreService::finishTransaction " + productId + " consumed with response " + response);
  }

  /**
   * onTransactionFound is called both when the product is owned and when it is not; only the found
   * case adds signature and purchaseData, the others carry just productId and errorCode. A null
   * continuation token asks for the first page of owned purchases only.
   */
  public void findTransaction(String productId)
  {
    int response = RESULT_BILLING_UNAVAILABLE;
    try {
      if (m_service != null) {
        Bundle owned = m_service.getPurchases(API_VERSION, packageName(), ITEM_TYPE_INAPP, null);
        response = responseCode(owned);
        if (response == RESULT_OK) {
          // The three lists are read at the same index, so the item, signature and data lists must
          // stay in the same order.
          int index = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").indexOf(productId);
          if (index >= 0) {
            HashMap<String, String> transactionData = transaction(productId, RESULT_OK);
            transactionData.put("signature", owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(index));
            transactionData.put("purchaseData", owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(index));
            m_listener.onTransactionFound(transactionData);
            return;
          }
          // An OK reply that does not list the product is reported as not owned.
          response = RESULT_ITEM_NOT_OWNED;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    m_listener.onTransactionFound(transaction(productId, response));
  }

  /**
   * When isBillingSupported is not OK the service is dropped, so requests answer
   * BILLING_UNAVAILABLE while still bound; an exception leaves m_service unchanged.
   */
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
    try {
      int response = service.isBillingSupported(API_VERSION, packageName(), ITEM_TYPE_INAPP);
      Utils.LOG("GoogleStoreService::onServiceConnected billing supported:" + response);
      m_service = response == RESULT_OK ? service : null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onServiceDisconnected(ComponentName name)
  {
    Utils.LOG("GoogleStoreService::onServiceDisconnected");
    // Clears the bound flag, which lets onActivityResume bind again while observing.
    unbind();
  }

  private void bind()
  {
    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    intent.setPackage("com.android.vending");
    // A false return leaves m_isBound false, so unbind will not call unbindService for this
    // attempt.
    m_isBound = m_activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
  }

  private void unbind()
  {
    // Cleared before the bound check so requests stop using the service even when no binding is
    // held.
    m_service = null;
    if (m_isBound) {
      m_isBound = false;
      m_activity.unbindService(this);
    }
  }

  private String packageName()
  {
    return m_activity.getPackageName();
  }

  private static int responseCode(Bundle bundle)
  {
    // The service leaves RESPONSE_CODE out when it is OK, and may send it as a long.
    Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
    // A null bundle, as Intent.getExtras gives for an intent with no extras, also counts as OK.
    return code == null ? RESULT_OK : ((Number) code).intValue();
  }

  private static HashMap<String, String> transaction(String productId, int errorCode)
  {
    // The base of every report map: a null productId is stored as null, and the code is written in
    // decimal, for example 3 becomes "3".
    HashMap<String, String> transactionData = new HashMap<String, String>();
    transactionData.put("productId", productId);
    transactionData.put("errorCode", String.valueOf(errorCode));
    return transactionData;
  }
}
