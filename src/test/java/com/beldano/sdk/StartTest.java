package com.beldano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;

import java.util.List;

import app.popup.AccountLoginPage;
import app.popup.SplashAdDialog;
import report.GameSessionHelper;
import standin.BackendStandIn;

public class StartTest extends SdkTest {

    @Test
    public void initLoadsConfigAndReachesLoginPage() {
        startSdk();
        await(() -> SplashAdDialog.adLoaded);
        assertEquals(List.of("PAY_ALIPAY", "PAY_WEIXIN", "PAY_PC"), Constants.PAY_TYPE_LIST);
        await(() -> dialog() != null && dialog().isShowing());
        assertEquals(AccountLoginPage.class.getName(), ((app.dialog.AwDialog) dialog()).tag);
    }

    @Test
    public void failedConfigShowsRegainDialogWhoseButtonRetries() {
        BackendStandIn.config = null;
        startSdk();
        await(() -> dialog() != null && dialog().isShowing());
        Dialog regain = dialog();
        assertFalse(SplashAdDialog.adLoaded);
        BackendStandIn.config = BackendStandIn.defaultConfig();
        click(regain, "tv_regain");
        await(() -> !regain.isShowing());
        assertTrue(SplashAdDialog.adLoaded);
    }
}
