/*
 * Tests device-id handling across simulated restarts. restart() sets or clears the aw.device.oaid
 * system property and blanks the cached ids in Constants. It then installs a callback that
 * collects each OAID the SDK reports and starts the SDK again. The tests check that a device OAID
 * reaches the game and an all-zero one is replaced by an id built from ANDROID_ID. They also check
 * that a random id is made once and reused, that a saved event stays saved while the backend
 * refuses it, and that clearSession closes open dialogs.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.callback.DeviceCodeCallback;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.dialog.AwDialog;
import app.popup.AccountLoginPage;
import report.GameSessionHelper;
import standin.BackendStandIn;

public class DeviceTest extends SdkTest {

    private final List<String> oaids = new ArrayList<>();

    /** A new start of the game's process on a device holding this OAID (null: none). */
    private void restart(String deviceOaid) {
        if (deviceOaid == null) System.clearProperty("aw.device.oaid");
        else System.setProperty("aw.device.oaid", deviceOaid);
        // The cached ids are blanked so each start works them out again instead of reusing the
        // last start's.
        Constants.OAID = Constants.IMEI = Constants.IMEI2 = "";
        Constants.OAID_IS_RANDOM_CREATE = false;
        AwSDK.deviceCodeCallback = new DeviceCodeCallback() {
            @Override
            public void onResultIMEI(String imei, String imei2) {
            }

            @Override
            public void onResultOAId(String oaid) {
                oaids.add(oaid);
            }
        };
        startSdk();
    }

    @Test
    public void deviceOaidReachesTheGame_allZeroOneFallsBackToAndroidId() {
        restart("A1B2C3D4");
        await(() -> oaids.contains("A1B2C3D4"));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "f00d");
        // This OAID makes the SDK fall back to ANDROID_ID: the expected id is "adid-" plus the
        // value put just above.
        restart("00000000-0000-0000-0000-000000000000");
        await(() -> oaids.size() == 2);
        assertEquals("adid-f00d", oaids.get(1));
    }

    @Test
    public void withNoIdsARandomIdIsMadeAndReusedOnTheNextStart() {
        restart(null);
        await(() -> oaids.size() == 1);
        // A made-up id carries the awsdksdk prefix, which sets it apart from a device OAID.
        assertTrue(oaids.get(0).startsWith("awsdksdk"));
        restart(null);
        await(() -> oaids.size() == 2);
        // Equal ids on two starts show the random id was stored, not made anew.
        assertEquals(oaids.get(0), oaids.get(1));
    }

    @Test
    public void savedEventsReachTheBackendAtTheNextStart_keptWhileRefused() {
        restart(null);
        MMKVUtils.saveEventData("app_test_event");
        BackendStandIn.refuseEvents = true;
        restart(null);
        // The refused start still calls /events, yet the event must stay saved for the next start.
        await(() -> BackendStandIn.calls.contains("/events"));
        BackendStandIn.refuseEvents = false;
        restart(null);
        await(() -> MMKVUtils.getEventDataList().isEmpty());
        // Exactly one batch is recorded, so the refused call is not counted as a delivered batch.
        assertEquals(1, BackendStandIn.eventBatches.size());
        JSONObject batch = BackendStandIn.eventBatches.get(0);
        assertEquals("app_test_event", batch.getJSONArray("events").getJSONObject(0).getString("event"));
        // The batch carries the current OAID as its device_id.
        assertEquals(Constants.OAID, batch.getString("device_id"));
    }

    @Test
    public void clearSessionClosesTheOpenDialogs() {
        startSdk();
        AwDialog login = page(AccountLoginPage.class);
        // Clearing the session closes the login page even though nothing dismissed it directly.
        GameSessionHelper.clearSession();
        assertFalse(login.isShowing());
    }
}
