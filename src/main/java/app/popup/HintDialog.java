/*
 * Builds a hint dialog on AwSDK.mActivity with a fixed message from the string resources. Its
 * close button dismisses it. Each show first dismisses the dialog this instance built earlier, so
 * repeated calls on one instance leave one dialog up.
 */
package app.popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ResourceUtil;

import app.dialog.AwDialog;

/**
 * Informational dialog: a hint text and a close button.
 */
public class HintDialog {

    private AwDialog dialog;

    public void show() {
        final Activity activity = AwSDK.mActivity;
        dismissDialog();

        dialog = new AwDialog.Builder(activity, "aw_dialog_hint", HintDialog.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "tv_close"), v -> onCloseClick(v))
                .build();
        dialog.show();

        // The message is set after show, on the view inside the shown dialog.
        TextView tv_msg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        tv_msg.setText(ResourceUtil.getString("aw_hint_msg"));
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
