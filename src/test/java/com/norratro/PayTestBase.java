/*
 * Sets each test up the way a game would. It starts the stub pay server and a Google key pair once
 * and keeps them. Before every test it points Constant.IP at the server, resets shared static
 * state, and reruns Config.init. It waits for the pay types, then fills NORRATRO with the new
 * activity, a login id, the public key and a listener that records results in heard. await drives
 * the main looper, where the SDK's background work lands, until a condition holds or 15 s pass.
 * logged searches the captured log lines.
 */
package com.norratro;

import android.Manifest;
import android.app.Activity;
import android.util.Base64;

import com.norratro.module.PayOperation;
import com.norratro.util.Constant;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import payserver.PayServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The game's part, as a game joins the SDK: the stub pay server, Config, NORRATRO and a PayOperation. */
public abstract class PayTestBase {
    /**
     * Static and made on the first setUp, then reused by later tests while the class stays loaded.
     */
    static HttpServer server;
    static KeyPair googleKeys;

    protected Activity activity;
    protected PayOperation po;
    protected final List<String> heard = new ArrayList<>();

    @Before
    public void setUpGame() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; the real one is read back below.
            server = PayServer.start(0);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            googleKeys = generator.generateKeyPair();
        }
        Constant.IP = "http://127.0.0.1:" + server.getAddress().getPort();
        // Restored because PayFlowsTest sets it to "0".
        PayServer.mobiamo = "1";
        // Cleared so logged() sees only this test's log lines.
        ShadowLog.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        // Emptied so the await below waits for this run's server answer, not for types left by an
        // earlier test.
        Config.paytype = new int[0];
        Config.init(activity);
        await(() -> Config.paytype.length > 0);
        // The singleton outlives tests, so it is given each test's new activity and values again.
        NORRATRO.getInstance().init(activity);
        NORRATRO.getInstance().setYdSDKLoginID("player-42");
        NORRATRO.getInstance().setGooglePublicKey(Base64.encodeToString(googleKeys.getPublic().getEncoded(), Base64.NO_WRAP));
        // Every listener result is appended to heard, in order.
        NORRATRO.getInstance().setYZListener(heard::add);
    }

    protected PayOperation newPayOperation() {
        // Stored in po so a test can run several payments on the same operation.
        po = new PayOperation(activity);
        return po;
    }

    protected static com.norratro.dao.PayData item(String priceInCents) {
        com.norratro.dao.PayData payData = new com.norratro.dao.PayData();
        payData.itemID = "gems_100";
        payData.itemName = "100 Gems";
        payData.itemDescription = "A bag of 100 gems";
        payData.itemPrice = priceInCents;
        payData.extraParamet = "server-1";
        return payData;
    }

    /** Idles the main looper, where the SDK's background threads post, until done. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // A 15 s deadline; fail throws an AssertionError that ends the test.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs whatever the background threads posted since the last check.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs tasks posted just as the condition became true.
        shadowOf(getMainLooper()).idle();
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Substring match, so a text can be found inside a longer message.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
