package com.soltanex.jelly;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.gs.android.BaseActivity;
import com.gs.android.NotificationBridge;
import com.gs.android.billing.GoogleStoreService;
import com.soltanex.jelly.host.PlayBillingService;
import com.soltanex.jelly.host.Start;

import java.security.KeyPairGenerator;
import java.security.Permission;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as the start command does, sends engine messages and reads the logs. */
public class App
{
  @SuppressWarnings("unchecked")
  static ActivityController<JellyActivity> start() throws Exception
  {
    return (ActivityController<JellyActivity>) Start.launch();
  }

  static PlayBillingService billing() throws Exception
  {
    return new PlayBillingService(RuntimeEnvironment.getApplication(), Arrays.asList("coins", "gems")).register();
  }

  /** The billing stand-in, but the first purchase it answers unpaid (1) is paid: recorded, signed, its buy screen's result kept. */
  static class PayingBilling extends PlayBillingService
  {
    Intent m_buyScreenResult;

    PayingBilling()
    {
      super(RuntimeEnvironment.getApplication(), Arrays.asList("coins", "gems"));
      register();
    }

    @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
      Bundle answer = super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
      if (m_buyScreenResult != null || answer.getInt("RESPONSE_CODE") != 1)
        return answer;
      try {
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", "GPA." + token.substring(0, 8)).put("productId", sku)
            .put("purchaseState", 0).put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        m_owned.put(sku, new String[] { data, signature, token });
        m_buyScreenResult = new Intent().putExtra("RESPONSE_CODE", 0)
            .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      answer.putInt("RESPONSE_CODE", 0);
      answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
          new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
      return answer;
    }
  }

  static void send(int type, String json)
  {
    NotificationBridge.libToNative(type, json);
    Start.idle();
  }

  /** The messages logged under tag, one a line; "Engine" is what the engine stand-in received. */
  static String log(String tag)
  {
    StringBuilder messages = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
      messages.append(item.msg).append('\n');
    return messages.toString();
  }

  /** The payload of the last message of that type that the engine stand-in received, or null. */
  static String answer(int type)
  {
    String log = log("Engine");
    int start = log.lastIndexOf("nativeToLib(" + type + ", ");
    return start < 0 ? null : log.substring(log.indexOf(", ", start) + 2, log.indexOf(")\n", start));
  }

  /** Runs r and tells whether it ended the process with status 0; the exit itself is stopped. */
  static boolean exits(Runnable r)
  {
    SecurityManager old = System.getSecurityManager();
    System.setSecurityManager(new SecurityManager() {
      @Override public void checkPermission(Permission perm) {}
      @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    });
    try {
      r.run();
      return false;
    } catch (SecurityException e) {
      return "exit 0".equals(e.getMessage());
    } finally {
      System.setSecurityManager(old);
    }
  }

  /** A BaseActivity subclass that keeps the defaults (multi-touch), uses the rater service and sells non-consumables. */
  public static class Plain extends BaseActivity
  {
    @Override protected void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      registerAppiraterService();
      registerInAppService(new GoogleStoreService(this, this));
    }

    @Override public boolean isConsumableProduct(String productId)
    {
      return false;
    }
  }
}
