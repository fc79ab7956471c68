/*
 * Tests the BluePay flow that PayOperation.doBluePay starts, with results reaching the NORRATRO
 * listener through the heard list. Init must request the phone and SMS permissions. A Thai or
 * Indonesian locale pays at once in baht or rupiah and shows a result dialog, while other locales
 * first get a warning alert. BluePay.setNextResult chooses the code the next payment ends with:
 * 200 is heard as "success", 603 as "cancel", 201 is only logged, and no code set gives "fail". A
 * refused order ends in a "Payment Result" alert and "fail".
 */
package com.norratro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluepay.pay.BluePay;
import com.norratro.module.pay.impl.EGBluePay;
import com.norratro.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluePayTest extends PayTestBase {

    /**
     * Reads a TextView's text from the dialog, finding the view by its id name through CommonUtil.
     */
    private String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(CommonUtil.getResource(activity, "id", id))).getText().toString();
    }

    private AlertDialog awaitAlert(final String title) throws InterruptedException {
        // The null check comes first because no alert exists before the SDK shows one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void initAsksForPhoneAndSmsPermissionsAndReportsReady() {
        // Denying both permissions, and clearing isInit, lets the test see that creating a
        // PayOperation runs init and asks for them.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        EGBluePay.getInstance().isInit = false;
        newPayOperation();
        assertTrue(EGBluePay.getInstance().isInit);
        // The last request carries EGBluePay's own request code and lists SEND_SMS first.
        assertEquals(EGBluePay.REQUEST_CODE_ASK_CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "th-rTH")
    public void thaiPaymentStartsDirectlyInBahtAndShowsTheResultDialog() throws Exception {
        BluePay.setNextResult(200, "truemoney");
        // 1000 cents is shown as 350THB in the price field and as 35000 THB in the description.
        newPayOperation().doBluePay(item("1000"), null);
        await(() -> heard.size() == 1);
        assertEquals("success", heard.get(0));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("350THB", text(dialog, "tv_payment_price"));
        assertEquals("truemoney", text(dialog, "tv_payment_channel"));
        assertTrue(text(dialog, "tv_payment_desc"),
                text(dialog, "tv_payment_desc").matches("code 200: transaction 1001\\d+, customer player-42, 35000 THB"));
        ImageView icon = (ImageView) dialog.findViewById(CommonUtil.getResource(activity, "id", "iv_pay_result"));
        // Checks which drawable resource the icon was created from, i.e. the success icon.
        assertEquals(CommonUtil.getResource(activity, "drawable", "bluep_icon_success"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        dialog.findViewById(CommonUtil.getResource(activity, "id", "btn_ok")).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "in-rID")
    public void indonesianOrderIsInRupiah() throws Exception {
        BluePay.setNextResult(200, "indomog");
        newPayOperation().doBluePay(item("1000"), null);
        await(() -> heard.size() == 1);
        assertEquals("160000IDR", text(ShadowDialog.getLatestDialog(), "tv_payment_price"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "th-rTH")
    public void outcomeCodesReachTheListener() throws Exception {
        // No result has been set, so this payment ends in "fail". The same po serves the next two
        // payments.
        newPayOperation().doBluePay(item("1000"), null);
        await(() -> heard.size() == 1);
        assertEquals("fail", heard.get(0));

        BluePay.setNextResult(201, "truemoney");
        po.doBluePay(item("1000"), null);
        // Code 201 adds nothing to heard; the 603 payment is therefore the second entry heard, as
        // "cancel".
        await(() -> logged(EGBluePay.TAG, " code :201"));
        BluePay.setNextResult(603, "truemoney");
        po.doBluePay(item("1000"), null);
        await(() -> heard.size() == 2);
        assertEquals("cancel", heard.get(1));
    }

    @Test
    public void otherLocalesAreWarnedAndPayOnlyOnContinue() throws Exception {
        // The default locale has no qualifier, so it is neither Thai nor Indonesian and gets the
        // warning first.
        newPayOperation().doBluePay(item("1000"), null);
        AlertDialog warning = awaitAlert("Warning");
        assertEquals("Payment Support Currency:THB VND IDR", shadowOf(warning).getMessage().toString());
        // Payment has not begun while the warning is up.
        assertFalse(logged(EGBluePay.TAG, "Blue Pay Begin"));

        // Only the positive button starts the payment; with no result set it ends in "fail".
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> heard.size() == 1);
        assertEquals("fail", heard.get(0));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "th-rTH")
    public void refusedOrderShowsPaymentResultAndReportsFailure() throws Exception {
        // A wrong app key makes the server refuse the order, so BluePay never gets to onPrepared.
        Config.egAppKey = "wrong-key";
        newPayOperation().doBluePay(item("1000"), null);
        awaitAlert("Payment Result");
        assertFalse(logged(EGBluePay.TAG, "onPrepared"));
        await(() -> heard.size() == 1);
        assertEquals("fail", heard.get(0));
    }
}
