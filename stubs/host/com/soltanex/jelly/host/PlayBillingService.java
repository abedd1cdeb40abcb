package com.soltanex.jelly.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.io.FileReader;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's in-app billing service, registered with Robolectric for the app's
 * bind to com.android.vending. It lists the products of its catalogue, owns nothing at first and
 * answers every purchase unpaid (response 1). Only takePayment() makes it take the next purchase:
 * then it records it, signs it, and keeps the buy screen's result for the caller to hand back.
 */
public class PlayBillingService extends IInAppBillingService.Stub
{
  private static final String TAG = "PlayBilling";

  private final Application m_application;
  private final List<String> m_catalogue;
  // productId -> { purchase data, signature, purchase token }
  private final Map<String, String[]> m_owned = new LinkedHashMap<String, String[]>();
  private final KeyPair m_keys;
  private boolean m_takesPayment = false;
  private Intent m_buyScreenResult = null;

  public PlayBillingService(Application application, List<String> catalogue) throws GeneralSecurityException
  {
    m_application = application;
    m_catalogue = catalogue;
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    m_keys = generator.generateKeyPair();
  }

  /**
   * The catalogue of a settings file: products=id,id,...
   */
  public static PlayBillingService fromSettings(Application application, String path) throws IOException, GeneralSecurityException
  {
    Properties settings = new Properties();
    try (FileReader reader = new FileReader(path)) {
      settings.load(reader);
    }
    return new PlayBillingService(application, Arrays.asList(settings.getProperty("products").trim().split("\\s*,\\s*")));
  }

  public PlayBillingService register()
  {
    shadowOf(m_application).setComponentNameAndServiceForBindService(
        new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), this);
    return this;
  }

  public void takePayment()
  {
    m_takesPayment = true;
  }

  public Intent buyScreenResult()
  {
    return m_buyScreenResult;
  }

  public int isBillingSupported(int apiVersion, String packageName, String type)
  {
    return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
  }

  public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
  {
    ArrayList<String> details = new ArrayList<String>();
    try {
      for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
        if (m_catalogue.contains(id))
          details.add(new JSONObject().put("productId", id).put("type", type).put("title", id).toString());
      }
    } catch (JSONException e) {
      return response(6);
    }
    Bundle answer = response(0);
    answer.putStringArrayList("DETAILS_LIST", details);
    return answer;
  }

  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
  {
    if (!m_catalogue.contains(sku))
      return response(4);
    if (m_owned.containsKey(sku))
      return response(7);
    if (!m_takesPayment) {
      Log.i(TAG, "purchase of " + sku + " not paid");
      return response(1);
    }
    m_takesPayment = false;
    try {
      String token = UUID.randomUUID().toString();
      String data = new JSONObject().put("orderId", "GPA." + token.substring(0, 8)).put("packageName", packageName)
          .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
          .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
      Signature signer = Signature.getInstance("SHA1withRSA");
      signer.initSign(m_keys.getPrivate());
      signer.update(data.getBytes("UTF-8"));
      String signature = Base64.getEncoder().encodeToString(signer.sign());
      m_owned.put(sku, new String[] { data, signature, token });
      Log.i(TAG, "purchase of " + sku + " paid: " + data);
      m_buyScreenResult = new Intent().putExtra("RESPONSE_CODE", 0)
          .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    } catch (Exception e) {
      return response(6);
    }
    Bundle answer = response(0);
    answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_application, 0,
        new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku), PendingIntent.FLAG_IMMUTABLE));
    return answer;
  }

  public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
  {
    Bundle answer = response(0);
    answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(m_owned.keySet()));
    ArrayList<String> data = new ArrayList<String>();
    ArrayList<String> signatures = new ArrayList<String>();
    for (String[] purchase : m_owned.values()) {
      data.add(purchase[0]);
      signatures.add(purchase[1]);
    }
    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
    answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
    return answer;
  }

  public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
  {
    for (Map.Entry<String, String[]> purchase : m_owned.entrySet()) {
      if (purchase.getValue()[2].equals(purchaseToken)) {
        m_owned.remove(purchase.getKey());
        Log.i(TAG, "consumed " + purchase.getKey());
        return 0;
      }
    }
    return 8;
  }

  private static Bundle response(int code)
  {
    Bundle answer = new Bundle();
    answer.putInt("RESPONSE_CODE", code);
    return answer;
  }
}
