/*
 * Plays a game's side of the SDK under Robolectric. It sets Config and NORRATRO up, waits for the
 * pay types the server lists, then sells one item through each known pay type in turn and prints
 * how each answered. The pay listener and the PayCallback both append to the shared answers list.
 * answer() drains that list oldest first while it idles the main looper, taps the positive button
 * of any showing alert and completes any activity started for a result. answer() runs after each
 * purchase and before the next one starts, so the printed lines follow the order of
 * Config.paytype.
 */
package example;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;

import com.norratro.BaseOperation;
import com.norratro.Config;
import com.norratro.NORRATRO;
import com.norratro.dao.PayData;
import com.norratro.module.GPayssionPurchase;
import com.norratro.module.PayOperation;
import com.paymentwall.pwunifiedsdk.core.UnifiedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game that sells one item through each pay type that the pay server enables, run under
 * Robolectric with the stub pay server up (see README). It prints what each pay type answered.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Filled from two sides: the NORRATRO listener and the PayCallback below. answer() empties it
     * from the front.
     */
    private final List<String> answers = new ArrayList<>();

    @Test
    public void play() throws Exception {
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // start other activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted up front so the pay flows that check these permissions go ahead instead of
        // asking for them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);

        // Config.init comes first because it starts the fetch of pay types that the wait loop
        // below polls.
        Config.init(activity);
        NORRATRO.getInstance().init(activity);
        NORRATRO.getInstance().setYdSDKLoginID("player-42");
        NORRATRO.getInstance().setYZListener(result -> answers.add("listener heard " + result));
        // the game's Google Play public key; a made-up one here
        byte[] googleKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
        // NO_WRAP keeps the key on one line. GooglePlayPurchase later decodes it with
        // Base64.DEFAULT, which accepts that form.
        NORRATRO.getInstance().setGooglePublicKey(Base64.encodeToString(googleKey, Base64.NO_WRAP));
        PayOperation pay = new PayOperation(activity);
        BaseOperation.PayCallback callback = new BaseOperation.PayCallback() {
            public void paySuccess(String result) {
                answers.add("paySuccess " + result);
            }

            public void payFailed(String result) {
                answers.add("payFailed " + result);
            }
        };

        // Waits at most 100 × 30 ms = 3 s while the pay types still equal {4, 5}. Any other value
        // ends the wait early.
        for (int i = 0; i < 100 && Arrays.equals(Config.paytype, new int[]{4, 5}); i++) {
            Thread.sleep(30);
        }
        System.out.println("pay types from the server: " + Arrays.toString(Config.paytype));

        PayData item = new PayData();
        item.itemID = "gems_100";
        item.itemName = "100 Gems";
        item.itemDescription = "A bag of 100 gems";
        // The price is in cents, so "499" is 4.99.
        item.itemPrice = "499";
        item.extraParamet = "server-1";
        // Types 4 to 9 each map to one pay method. Any other type hits continue, so nothing is
        // awaited or printed for it.
        for (int type : Config.paytype) {
            // Each pay type starts with an empty order id. The print below leaves the order out if
            // the id is still empty or null afterwards.
            pay.setYdOrederID("");
            if (type == 4) {
                pay.doGooglePay(item, callback);
            } else if (type == 5) {
                pay.doPayssionPay(item, callback);
            } else if (type == 6) {
                pay.doMolWalletPay(item, callback);
            } else if (type == 7) {
                pay.doMolPointCardPay(item, callback);
            } else if (type == 8) {
                pay.doBluePay(item, callback);
            } else if (type == 9) {
                pay.doMobiamoPay(item, callback);
            } else {
                continue;
            }
            String answer = answer(activity);
            String order = pay.getYdOrederID();
            System.out.println("pay type " + type + ": " + (order == null || order.isEmpty() ? "" : "order " + order + ", ") + answer);
        }
    }

    /** Plays the player's and Android's part until the pay flow answers. */
    private String answer(Activity activity) throws Exception {
        // Gives up after 500 rounds; each round sleeps 20 ms plus the time taken to idle the
        // looper.
        for (int i = 0; i < 500; i++) {
            // Runs whatever the SDK's threads posted to the main looper, so dialogs, started
            // activities and callbacks become visible.
            shadowOf(getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // isShowing skips a latest dialog that is already dismissed, so the same dialog is not
            // tapped twice.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage()
                        + "; the player taps " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            // Each call consumes one started activity, so a second pass does not see it again.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                // Only the Mobiamo flow puts a UnifiedRequest under this key. For other intents
                // the extra is null and the order part of the answer is left out.
                UnifiedRequest mobiamo = (UnifiedRequest) started.intent.getSerializableExtra("request_message");
                // create() runs the started screen's onCreate; the result code and intent it sets
                // there are read back just below.
                Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), started.intent).create().get();
                Intent result = shadowOf(screen).getResultIntent();
                // Hands every started screen's result to GPayssionPurchase, whatever its request
                // code.
                GPayssionPurchase.instance().onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), result);
                return "started " + started.intent.getComponent().getShortClassName() + " for result " + started.requestCode
                        + (mobiamo == null ? "" : " (order " + mobiamo.getUserId() + ")")
                        + ", it answered " + shadowOf(screen).getResultCode()
                        + (result == null ? "" : " " + result.getStringExtra("description"));
            }
            if (!answers.isEmpty()) {
                // Returns the oldest answer; any later ones stay queued for the next call.
                return answers.remove(0);
            }
            Thread.sleep(20);
        }
        return "no answer";
    }
}
