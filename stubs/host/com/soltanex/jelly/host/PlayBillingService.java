/*
 * Answers billing calls from an in-memory catalogue and owned map. m_owned is protected so a
 * subclass can fill it, and consumePurchase finds an entry by the token in its third slot.
 */
package com.soltanex.jelly.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's in-app billing service, registered with Robolectric for the app's
 * bind to com.android.vending. It lists the products of its catalogue, owns nothing at first and
 * answers every purchase unpaid (response 1); it holds no way to be paid.
 */
public class PlayBillingService extends IInAppBillingService.Stub
{
  private static final String TAG = "PlayBilling";

  private final Application m_application;
  private final List<String> m_catalogue;
  // productId -> { purchase data, signature, purchase token }
  protected final Map<String, String[]> m_owned = new LinkedHashMap<String, String[]>();

  public PlayBillingService(Application application, List<String> catalogue)
  {
    m_application = application;
    m_catalogue = catalogue;
  }

  /**
   * The catalogue of a settings file: products=id,id,...
   */
  public static PlayBillingService fromSettings(Application application, String path) throws IOException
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
    Log.i(TAG, "purchase of " + sku + " not paid");
    // A listed, unowned product always gets code 1 and no BUY_INTENT, unlike the Play Store, which
    // answers 0 with a buy intent.
    return response(1);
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
