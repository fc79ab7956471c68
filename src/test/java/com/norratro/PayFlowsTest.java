/*
 * Tests each pay channel that PayOperation starts, against the stub server and the stub payment
 * libraries. Google Play reports through the NORRATRO listener (heard), while MOL and a refused
 * Payssion order report through the PayCallback (callback). Payssion and Mobiamo start an activity
 * for a result; awaitStarted picks the request up so the test can inspect what was sent. Several
 * tests run more than one payment on the same po, changing stub state between them, so the order
 * of steps inside a test matters.
 */
package com.norratro;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.mol.payment.MOLPayment;
import com.norratro.dao.PayData;
import com.norratro.module.GPayssionPurchase;
import com.paymentwall.pwunifiedsdk.core.UnifiedRequest;
import com.payssion.android.sdk.PayssionActivity;
import com.payssion.android.sdk.model.PayRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import payserver.PayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayFlowsTest extends PayTestBase {
    /**
     * Records PayCallback answers, kept apart from the listener's heard list in PayTestBase.
     */
    private final List<String> callback = new ArrayList<>();
    private final BaseOperation.PayCallback payCallback = new BaseOperation.PayCallback() {
        public void paySuccess(String result) {
            callback.add("paySuccess " + result);
        }

        public void payFailed(String result) {
            callback.add("payFailed " + result);
        }
    };

    /**
     * The one-slot array lets the lambda store the started request, since it can only capture
     * effectively final variables. Each call consumes one started activity.
     */
    private ShadowActivity.IntentForResult awaitStarted() throws InterruptedException {
        final ShadowActivity shadow = shadowOf(activity);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
        return started[0];
    }

    @Test
    public void googlePlayAnswersCancelUnlessPaidAndChecksTheSignature() throws Exception {
        // Nothing is set up to pay, so the first purchase is heard as "cancel". The payload is the
        // order id, "#", then the login id.
        newPayOperation().doGooglePay(item("499"), payCallback);
        await(() -> heard.size() == 1);
        assertEquals("cancel", heard.get(0));
        assertTrue(logged("NORRATRO-GP", "sku=gems_100 payload=" + po.getYdOrederID() + "#player-42"));

        // Signs the next purchase with the private half of the key whose public half NORRATRO
        // holds, so verification passes.
        BillingClient.payNextWith(googleKeys.getPrivate());
        po.doGooglePay(item("499"), payCallback);
        await(() -> heard.size() == 2);
        assertEquals("success", heard.get(1));

        // A fresh key pair's signature does not match the stored public key, so the result is
        // "fail".
        BillingClient.payNextWith(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        po.doGooglePay(item("499"), payCallback);
        await(() -> heard.size() == 3);
        assertEquals("fail", heard.get(2));
    }

    @Test
    public void payssionStartsPayssionActivityWithConfigFallbacks() throws Exception {
        PayData payData = item("499");
        payData.payssionPMID = "alipay_cn";
        // Empty key and currency make the request fall back to Config's Payssion key and secret,
        // and to USD.
        payData.payssionKey = "";
        payData.payssionCurrency = "";
        newPayOperation().doPayssionPay(payData, payCallback);

        ShadowActivity.IntentForResult started = awaitStarted();
        assertEquals(PayssionActivity.class.getName(), started.intent.getComponent().getClassName());
        PayRequest request = (PayRequest) started.intent.getSerializableExtra("request");
        // 499 cents is sent as an amount of 4.99.
        assertEquals(4.99, request.getAmount(), 1e-9);
        assertEquals(po.getYdOrederID(), request.getOrderId());
        assertEquals("A bag of 100 gems", request.getDescription());
        assertEquals("alipay_cn", request.getPMId());
        assertEquals("demo-payssion-key", request.getAPIKey());
        assertEquals("demo-payssion-secret", request.getSecretKey());
        assertEquals("USD", request.getCurrency());
        assertEquals("player@example.com", request.getPayerEmail());

        // Creating the activity makes it set its result, code 772 here. GPayssionPurchase logs
        // that as RESULT_ERROR followed by the description.
        PayssionActivity payssion = Robolectric.buildActivity(PayssionActivity.class, started.intent).create().get();
        Intent answer = shadowOf(payssion).getResultIntent();
        assertEquals(772, shadowOf(payssion).getResultCode());
        GPayssionPurchase.instance().onActivityResult(started.requestCode, 772, answer);
        assertTrue(logged("GPayssionPurchase", "RESULT_ERROR" + answer.getStringExtra("description")));
    }

    @Test
    public void mobiamoStartsPaymentwallWithTheOrderAndMobiamoOnlyWhenTheServerSays() throws Exception {
        newPayOperation().doMobiamoPay(item("499"), payCallback);
        ShadowActivity.IntentForResult started = awaitStarted();
        // Paymentwall is started with request code 9477.
        assertEquals(9477, started.requestCode);
        UnifiedRequest request = (UnifiedRequest) started.intent.getSerializableExtra("request_message");
        assertEquals(4.99, request.getAmount(), 1e-9);
        assertEquals("USD", request.getCurrency());
        assertEquals("demo-mobiamo-key", request.getPwProjectKey());
        assertEquals("demo-mobiamo-secret", request.getPwSecretKey());
        // The user id is the new order id, starting with the app id 1001, and is repeated as
        // own_order_id.
        assertTrue(request.getUserId().startsWith("1001"));
        assertEquals(request.getUserId(), request.getCustomParams().get("own_order_id"));
        assertEquals("mobiamo", request.getPwlocalParams().get("ps"));

        // With the server's mobiamo flag "0", the next request carries no "ps" parameter.
        // PayTestBase sets the flag back to "1" before each test.
        PayServer.mobiamo = "0";
        po.doMobiamoPay(item("499"), payCallback);
        request = (UnifiedRequest) awaitStarted().intent.getSerializableExtra("request_message");
        assertFalse(request.getPwlocalParams().containsKey("ps"));
    }

    @Test
    public void molWalletAndPointCardPayThroughMolPayment() throws Exception {
        newPayOperation().doMolWalletPay(item("499"), payCallback);
        // No MOL result is set, so the callback hears payFailed.
        await(() -> callback.size() == 1);
        assertEquals("payFailed fail", callback.get(0));
        Bundle request = MOLPayment.lastRequest;
        assertEquals(po.getYdOrederID(), request.getString("referenceId"));
        assertEquals(po.getYdOrederID(), request.getString("customerId"));
        assertEquals("100 Gems (reid:" + po.getYdOrederID() + ")", request.getString("description"));
        assertEquals("USD", request.getString("currencyCode"));
        // MOL gets the amount in cents as a long, 499, rather than 4.99.
        assertEquals(499L, request.getLong("amount"));

        // Result code A10000 makes the point card payment succeed. The point card request carries
        // no currency code.
        MOLPayment.setNextResult("A10000");
        po.doMolPointCardPay(item("499"), payCallback);
        await(() -> callback.size() == 2);
        assertEquals("paySuccess success", callback.get(1));
        assertNull(MOLPayment.lastRequest.getString("currencyCode"));
    }

    @Test
    public void molWithoutPhoneStatePermissionAsksForItAndReportsFailure() throws Exception {
        // Clearing the last request lets the assertNull below show that this payment sent nothing
        // to MOL.
        MOLPayment.lastRequest = null;
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        newPayOperation().doMolWalletPay(item("499"), payCallback);
        final ShadowActivity shadow = shadowOf(activity);
        // Without READ_PHONE_STATE, the MOL flow asks for it with request code 1002 and reports
        // failure.
        await(() -> shadow.getLastRequestedPermission().requestCode == 1002);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertNull(MOLPayment.lastRequest);
        await(() -> callback.size() == 1);
        assertEquals("payFailed fail", callback.get(0));
    }

    @Test
    public void refusedOrderIsReportedAsFailed() throws Exception {
        Config.egAppKey = "wrong-key";
        newPayOperation().doPayssionPay(item("499"), payCallback);
        // Checked with no await, so the refused Payssion order fails before doPayssionPay returns.
        assertEquals("[payFailed fail]", callback.toString());
        po.doGooglePay(item("499"), payCallback);
        // Google Play reports the refused order through the listener as "fail", also before
        // returning.
        assertEquals("[fail]", heard.toString());
    }
}
