/*
 * Robolectric tests of the store messages the game sends through App.send, with each reply read
 * back by App.answer under a negative code. As the assertions show, a 402 product check answers on
 * -400 or -401, a 403 purchase on -402 or -403, and a 405 lookup on -404. A 404 carries a paid
 * purchase's JSON back to be consumed. Without a connected billing service, every reply carries
 * error 3.
 */
package com.soltanex.jelly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
  /** Pays for coins through the buy screen and returns the -402 answer. */
  private static JSONObject buyCoins(Activity activity, App.PayingBilling billing) throws Exception
  {
    App.send(403, "coins");
    ShadowActivity shadow = shadowOf(activity);
    // The buy screen is not run. The test returns billing.m_buyScreenResult as RESULT_OK under the
    // request code of the activity's last intent sender request, as the screen would.
    shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, billing.m_buyScreenResult);
    return new JSONObject(App.answer(-402));
  }

  @Test
  public void storeMessagesValidatePayFindAndConsume() throws Exception
  {
    App.PayingBilling billing = new App.PayingBilling();
    JellyActivity activity = App.start().get();
    App.send(400, "");
    App.send(402, "coins");
    assertEquals("{\"productId\":\"coins\"}", App.answer(-400));

    JSONObject paid = buyCoins(activity, billing);
    assertEquals("coins", paid.getString("productId"));
    assertEquals("0", paid.getString("errorCode"));
    assertEquals("0", paid.getString("transactionState"));
    String purchase = paid.getString("signedData");
    // transactionIdentifier repeats the orderId inside the signed purchase data.
    assertEquals(new JSONObject(purchase).getString("orderId"), paid.getString("transactionIdentifier"));
    App.send(405, "coins");
    JSONObject found = new JSONObject(App.answer(-404));
    assertEquals("0", found.getString("errorCode"));
    assertEquals(purchase, found.getString("signedData"));
    assertEquals(paid.getString("signature"), found.getString("signature"));

    App.send(404, paid.toString());
    // The regex removes each whole line starting with purchase, so a log of purchase lines
    // followed by the consume line reduces to "consumed coins" and its newline.
    assertEquals("consumed coins\n", App.log("PlayBilling").replaceAll("(?m)^purchase.*\n", ""));
    App.send(405, "coins");
    // After the consume, the same lookup fails with 8. Replies on -404 carry errorCode as a
    // string, while -401 replies carry it as a number.
    assertEquals("{\"productId\":\"coins\",\"errorCode\":\"8\"}", App.answer(-404));
  }

  @Test
  public void unlistedAndUnpaidPurchasesFail() throws Exception
  {
    App.billing();
    JellyActivity activity = App.start().get();
    App.send(400, "");
    App.send(402, "ruby");
    assertEquals("{\"errorCode\":4}", App.answer(-401));
    App.send(403, "coins");
    assertEquals("{\"productId\":\"coins\",\"errorCode\":\"1\"}", App.answer(-403));
    // No buy screen was requested for the unpaid product.
    assertNull(shadowOf(activity).getLastIntentSenderRequest());
  }

  @Test
  public void withoutAConnectedServiceEveryCallAnswersBillingUnavailable() throws Exception
  {
    App.start();
    App.send(402, "coins");
    App.send(403, "coins");
    App.send(405, "coins");
    assertEquals("{\"errorCode\":3}", App.answer(-401));
    assertEquals("{\"productId\":\"coins\",\"errorCode\":\"3\"}", App.answer(-403));
    assertEquals("{\"productId\":\"coins\",\"errorCode\":\"3\"}", App.answer(-404));
  }

  @Test
  public void nonConsumableIsKeptAndALostConnectionIsBoundAgainOnResume() throws Exception
  {
    App.PayingBilling billing = new App.PayingBilling();
    ActivityController<App.Plain> controller = Robolectric.buildActivity(App.Plain.class).setup();
    App.send(400, "");
    // On App.Plain the paid purchase sent back under 404 is kept rather than consumed, so no
    // consumed line is logged.
    App.send(404, buyCoins(controller.get(), billing).toString());
    assertFalse(App.log("PlayBilling").contains("consumed"));

    // Drops the first bound connection as if the store went away, and lookups then answer 3 until
    // a resume binds again.
    shadowOf(controller.get().getApplication()).getBoundServiceConnections().get(0)
        .onServiceDisconnected(new ComponentName("com.android.vending", "billing"));
    ShadowLog.clear();
    App.send(405, "coins");
    assertEquals("3", new JSONObject(App.answer(-404)).getString("errorCode"));
    controller.pause().resume();
    // Idling lets the bind made on resume connect before the next lookup.
    ShadowLooper.idleMainLooper();
    App.send(405, "coins");
    assertEquals("0", new JSONObject(App.answer(-404)).getString("errorCode"));
  }
}
