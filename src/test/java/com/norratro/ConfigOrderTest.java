/*
 * Tests Config.init and PayOperation's order requests against the stub pay server. Config.init
 * reads the app id, keys and mode flags from the manifest meta-data, and takes the pay types from
 * the server asynchronously, which is why the test awaits them. Order creation is checked for an
 * id that starts with the app id and for a price turned from cents into units. A refused order or
 * an unreachable server must give null, and a refusal also shows a network error toast.
 */
package com.norratro;

import android.os.Bundle;

import com.norratro.util.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import payserver.PayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigOrderTest extends PayTestBase {

    @Test
    public void initReadsMetaDataAndTakesPayTypesFromServer() throws Exception {
        // Reaches the package's own meta-data so the test can change what Config.init reads.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // The meta-data is not a number, and loginPlatform is preset to 2; the test expects 2 to
        // remain after init.
        metaData.putString("eg-loginPlatform", "two");
        Config.loginPlatform = 2;
        // The server's list is static, so it is restored at the end for the other tests.
        PayServer.payTypes = "4,8,9";

        Config.init(activity);

        assertEquals(1001, Config.getEgAppId());
        assertEquals("demo-app-key", Config.getEgAppKey());
        assertEquals(7, Config.getEgChannelId());
        assertEquals(3, Config.getEgUnionId());
        assertEquals(2, Config.getLoginPlatform());
        assertEquals("demo-payssion-key", Config.getPayssionKey());
        assertTrue(Config.molMode);
        assertEquals("demo-mol-key", Config.mol_key);
        assertEquals("demo-mobiamo-secret", Config.mobiamoseckey);
        // The pay types arrive after init returns, so the test waits for exactly three.
        await(() -> Config.paytype.length == 3);
        assertEquals("[4, 8, 9]", Arrays.toString(Config.paytype));
        PayServer.payTypes = "4,5,6,7,8,9";
    }

    @Test
    public void orderIsCreatedWithACorrectSign() throws Exception {
        newPayOperation();
        String orderId = po.getEGOrder(item("499"));
        assertTrue(orderId, orderId.startsWith("1001"));

        JSONObject data = po.getEGOrderJson(item("499"));
        // "499" cents becomes "4.99".
        assertEquals("4.99", data.getString("rmoney"));
        // PayTestBase sets the server's mobiamo flag to "1" before each test.
        assertEquals("1", data.getString("mobiamo"));
    }

    @Test
    public void orderRefusedOrUnreachableGivesNullAndTheNetworkErrorToast() throws Exception {
        newPayOperation();
        // A first order with the right key goes through before the key is broken.
        po.getEGOrder(item("499"));

        Config.egAppKey = "wrong-key";
        assertNull(po.getEGOrder(item("499")));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Network error, please try again later.", ShadowToast.getTextOfLatestToast());

        Config.egAppKey = "demo-app-key";
        // Nothing listens on port 1, so the request fails. No restore is needed: PayTestBase
        // resets Constant.IP before each test.
        Constant.IP = "http://127.0.0.1:1";
        assertNull(po.getEGOrderJson(item("499")));
    }
}
