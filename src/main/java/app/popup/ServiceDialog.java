/*
 * Shows customer service contacts from Constants.KEFU_BEAN, or a toast when no contacts are
 * configured. Rows for the qq, weixin and phone values are filled from the bean and hidden when
 * their value is empty. Tapping the qq text opens the bean's contact_kefu address in a browser,
 * and tapping the phone text opens the dialer.
 */
package app.popup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.dialog.AwDialog;

public class ServiceDialog {

    public AwDialog dialog;

    public void showServiceDialog(final Activity activity) {
        // The event is logged before the config check, so it is recorded even when only the toast
        // appears.
        MMKVUtils.saveEventData("app_contact_service");
        dismissDialog();

        SdkConfigBean.DataBean.KefuBean kefuBean = Constants.KEFU_BEAN;
        if (null == kefuBean) {
            ToastUtil.toast(ResourceUtil.getString("aw_not_has_server_msg"));
            return;
        }

        dialog = new AwDialog.Builder(activity, "aw_dialog_service", ServiceDialog.class.getName())
                .setWidthDp(320)
                .setClickListener(ResourceUtil.getId(activity, "iv_back"), v -> onCloseClick(v))
                .setClickListener(ResourceUtil.getId(activity, "tv_qq_number"), v -> {
                    // Reads the current Constants.KEFU_BEAN at tap time and uses contact_kefu, not
                    // the qq value shown in the row. An empty value makes the tap do nothing.
                    String qq = Constants.KEFU_BEAN.contact_kefu;
                    if (Kits.Empty.check(qq)) {
                        return;
                    }
                    Kits.App.openBrowser(activity, qq);
                })
                .setClickListener(ResourceUtil.getId(activity, "tv_phone_number"), v -> {
                    String phone = Constants.KEFU_BEAN.phone;
                    if (Kits.Empty.check(phone)) {
                        return;
                    }
                    // ACTION_DIAL only puts the number into the dialer and places no call, so no
                    // call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    activity.startActivity(intent);
                })
                .build();
        dialog.show();

        /**
         * 设置QQ返回数据填充，然后判断不同字段，是否显示，没有则不显示
         */
        RelativeLayout rl_online_service_qq = dialog.findViewById(ResourceUtil.getId(activity, "qq"));
        RelativeLayout rl_online_service_wechat = dialog.findViewById(ResourceUtil.getId(activity, "wx"));
        RelativeLayout rl_online_service_phone = dialog.findViewById(ResourceUtil.getId(activity, "phone"));

        TextView tv_qq_number = dialog.findViewById(ResourceUtil.getId(activity, "tv_qq_number"));
        TextView tv_wx_number = dialog.findViewById(ResourceUtil.getId(activity, "tv_wx_number"));
        TextView tv_phone_number = dialog.findViewById(ResourceUtil.getId(activity, "tv_phone_number"));

        // Text is set before the empty checks, so an empty row is filled and then hidden. Each row
        // is checked on its own, so any mix of the three rows can appear.
        tv_qq_number.setText(kefuBean.qq);
        tv_wx_number.setText(kefuBean.weixin);
        tv_phone_number.setText(kefuBean.phone);
        if (Kits.Empty.check(kefuBean.qq)) {
            rl_online_service_qq.setVisibility(View.GONE);
        }
        if (Kits.Empty.check(kefuBean.weixin)) {
            rl_online_service_wechat.setVisibility(View.GONE);
        }
        if (Kits.Empty.check(kefuBean.phone)) {
            rl_online_service_phone.setVisibility(View.GONE);
        }
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    public final void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}
