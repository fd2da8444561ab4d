package com.beldano.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.dialog.AwDialog;
import app.popup.SplashAdDialog;
import aw.core.LoginManager;
import standin.BackendStandIn;

/**
 * Shared test helper: starts the stand-ins, inits the SDK as a game would, waits, clicks views by id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    protected Activity activity;
    protected ActivityController<Activity> controller;
    /** the host's manifest meta-data; startSdk adds where the stand-ins are */
    protected final Bundle settings = new Bundle();

    @Before
    public void startBackend() throws Exception {
        BackendStandIn.start();
    }

    /** Starts the SDK from a game Activity against the backend stand-in (seed it first). */
    protected Activity startSdk() {
        // a test class shares one JVM: the start's flags begin again as a new start has them
        SplashAdDialog.splashFinished = SplashAdDialog.adLoaded = SplashAdDialog.adShown = SplashAdDialog.adClicked = false;
        // Without this, login's final await could pass at once on the previous test's session
        // instead of waiting for this start's login.
        LoginManager.sessionValid = false;
        // the clock starts again in each test, ClickUtils' last click does not
        ReflectionHelpers.setStaticField(ClickUtils.class, "clicked", false);
        settings.putString("aw_base_url", BackendStandIn.baseUrl);
        settings.putString("aw_socket_host", "127.0.0.1");
        // Set before the Activity is built and AwSDK.init runs, so init sees this test's settings
        // and not the last test's.
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = settings;
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        AwSDK.init(activity);
        return activity;
    }

    /** Starts the SDK and logs a certified account in through the login page. */
    protected void login(String account) {
        BackendStandIn.addAccount(account, "secret1").certified = true;
        startSdk();
        await(() -> dialog() != null && dialog().isShowing());
        type(dialog(), "et_account", account);
        type(dialog(), "et_pw", "secret1");
        // Moves the clock on so ClickUtils does not treat the login click as a repeat of an
        // earlier one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(dialog(), "tv_login");
        await(() -> LoginManager.sessionValid);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) {
        // idle() runs only tasks already due, never delayed ones, so tests move the clock with
        // idleFor or advanceBy. The 10 ms sleep lets background threads make progress between
        // passes.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
    }

    protected static void click(Dialog dialog, String id) {
        // Idling after the click runs whatever the click posted before the test checks the result.
        view(dialog, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the latest showing AwDialog of the page class cls and returns it. */
    protected static AwDialog page(Class<?> cls) {
        // A one-element array, because the lambda may only capture effectively final locals. The
        // loop does not break, so the last matching dialog in shown order wins.
        AwDialog[] found = new AwDialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof AwDialog a && cls.getName().equals(a.tag)) found[0] = a;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
