/*
 * The Activity installs the game's listeners on AwSDK's static fields and then starts the SDK with
 * itself. The listeners are assigned before AwSDK.init(this), so they are in place by the time the
 * SDK starts. Each listener only prints what it receives.
 */
import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.DeviceCodeCallback;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;

/**
 * The game's part: its Activity starts the SDK and prints what the SDK's listeners receive.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A blank FrameLayout gives the Activity a root view, which the SDK's dialogs can sit
        // over.
        setContentView(new FrameLayout(this));
        AwSDK.mLoginListener = new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResultBean.DataBean user) {
                System.out.println("game: logged in as " + user.account);
            }

            @Override
            public void onLogout(int logoutType) {
                System.out.println("game: logged out, type " + logoutType);
            }
        };
        AwSDK.mPayListener = new PayListener() {
            @Override
            public void onCancel(String orderNum) {
                System.out.println("game: pay cancelled " + orderNum);
            }

            @Override
            public void onSuccess(String orderId, String orderNo, String money) {
                System.out.println("game: paid " + orderId + " " + orderNo);
            }

            @Override
            public void onFail(String orderId, String orderNo, String money, String content) {
                System.out.println("game: pay failed " + orderId + " " + content);
            }
        };
        // The auth callback takes four values, but only isAdult and age are printed; sex and
        // birthday are ignored.
        AwSDK.userAuthListener = (isAdult, sex, age, birthday) ->
                System.out.println("game: real name certified, adult " + isAdult + ", age " + age);
        AwSDK.deviceCodeCallback = new DeviceCodeCallback() {
            @Override
            public void onResultIMEI(String imei, String imei2) {
                System.out.println("game: imei " + imei);
            }

            @Override
            public void onResultOAId(String oaid) {
                System.out.println("game: device id " + oaid);
            }
        };
        // init runs last, after all four listener fields are filled.
        AwSDK.init(this);
    }
}
