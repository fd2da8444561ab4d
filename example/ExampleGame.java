import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import com.beldano.sdk.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.AwDialog;
import app.popup.SplashAdDialog;
import standin.BackendStandIn;
import standin.SocketStandIn;

/**
 * Runs the example game under Robolectric (the Android host here) against the stand-in servers on 127.0.0.1.
 * Start it with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        SocketStandIn socket = new SocketStandIn();
        socket.start();
        BackendStandIn.start();
        // the host's manifest meta-data: where the SDK's backend and report server are, the game's app id and channel
        Bundle settings = new Bundle();
        settings.putString("aw_base_url", BackendStandIn.baseUrl);
        settings.putString("aw_socket_host", "127.0.0.1");
        settings.putString("aw_app_id", "example-game");
        settings.putString("aw_channel_id", "1");
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = settings;

        Robolectric.buildActivity(GameActivity.class).setup();
        long end = System.currentTimeMillis() + 10_000;
        while (!(SplashAdDialog.adLoaded && ShadowDialog.getLatestDialog() != null)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Dialog first = ShadowDialog.getLatestDialog();
        System.out.println("SDK config loaded: " + SplashAdDialog.adLoaded + ", pay types " + Constants.PAY_TYPE_LIST);
        System.out.println("SDK started, first screen up: "
                + (first == null ? "none" : ((AwDialog) first).tag + " showing " + first.isShowing()));
        socket.stop();
        BackendStandIn.stop();
    }
}
