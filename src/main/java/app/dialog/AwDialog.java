/*
 * Shows a themed dialog whose content view, size, gravity, animation and outside-touch cancelling
 * come from a Builder and are applied in onCreate. show() and dismiss() wrap the superclass call:
 * the window is made unfocusable, the call runs, system bars are hidden and focus is restored.
 * Each show is reported with the tag, and each dismiss too unless skipReport is set.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SystemBarUtil;

import report.GameSessionHelper;

public class AwDialog extends Dialog {

    public final View contentView;
    public final boolean canceledOnTouchOutside;
    public final int height;
    public final int width;
    public final int windowAnimations;
    public final boolean hideSystemBars;
    public final int gravity;
    /**
     * When true, dismiss() skips its report, but show() still reports.
     */
    public volatile boolean skipReport;
    public boolean pending;
    public String tag;

    @Override
    public void dismiss() {
        Window window = this.getWindow();

        if (!ContextUtil.isDestroy(AwSDK.mActivity) && hideSystemBars && window != null) {
            // 临时设为不可获焦，隐藏系统栏后再恢复
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        super.dismiss();
        // Only skipReport stops the report, and the superclass dismiss has already run either way.
        if (!skipReport) {
            GameSessionHelper.reportDismiss(tag);
        }
        if (!ContextUtil.isDestroy(AwSDK.mActivity) && hideSystemBars && window != null) {
            // Hides the bars while the window is still unfocusable, then clears that flag so the
            // dialog's window can take input focus again.
            SystemBarUtil.hideBottomUIMenu(this);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentView is null if the Builder found both its context and the SDK activity
        // destroyed.
        this.setContentView(contentView);
        this.setCanceledOnTouchOutside(canceledOnTouchOutside);

        Window window = this.getWindow();
        if (window != null) {
            // Zero means the Builder set no animation style, so the theme's animation is kept.
            if (windowAnimations != 0) {
                window.setWindowAnimations(windowAnimations);
            }
            WindowManager.LayoutParams params = window.getAttributes();
            // The dim strength only takes effect through FLAG_DIM_BEHIND, which is set just below.
            params.dimAmount = 0.3f;
            params.gravity = gravity;
            // Size defaults to WRAP_CONTENT unless the Builder was given a pixel value through
            // setHeight, setWidth or setWidthDp.
            params.height = height;
            params.width = width;
            window.setAttributes(params);
            // 背景变暗
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void show() {
        // With the SDK activity destroyed, nothing is shown and nothing is reported.
        if (ContextUtil.isDestroy(AwSDK.mActivity)) {
            return;
        }
        Window window = this.getWindow();

        if (hideSystemBars && window != null) {
            // 临时设为不可获焦，隐藏系统栏后再恢复
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        super.show();
        if (hideSystemBars && window != null) {
            SystemBarUtil.hideBottomUIMenu(this);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        GameSessionHelper.reportShow(this,tag);
    }

    /**
     * Collects dialog settings, which default to centred, wrap-content in both directions, not
     * cancelled on outside touch and no custom animation.
     */
    public static final class Builder {

        public Context context;
        public View contentView;
        public int animationStyle;
        public boolean canceledOnTouchOutside = false;
        public int gravity = Gravity.CENTER;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public final String tag;


        /**
         * A destroyed context is replaced by the SDK activity. If that is destroyed too, the
         * constructor returns early, leaving contentView null and the passed context in place.
         */
        public Builder(Context context, String layoutId, String tag) {
            this.tag = tag;
            this.context = context;
            if (ContextUtil.isDestroy(context)) {
                LogTool.e("context is null/destroy!");
                if (ContextUtil.isDestroy(AwSDK.mActivity)) {
                    return;
                }
                this.context = AwSDK.mActivity;
            }
            // The layout name is resolved to a resource id and inflated with no parent, so the
            // window size comes from the Builder fields.
            contentView = LayoutInflater.from(this.context).inflate(ResourceUtil.getLayoutId(this.context, layoutId), null);
        }

        public Builder(Context context, View layout, String tag) {
            this.tag = tag;
            this.context = context;
            if (ContextUtil.isDestroy(context)) {
                LogTool.e("context is null/destroy!");
                if (ContextUtil.isDestroy(AwSDK.mActivity)) {
                    return;
                }
                this.context = AwSDK.mActivity;
            }
            contentView = layout;
        }

        public AwDialog build() {
            return new AwDialog(this, ResourceUtil.getStyleId(context, "aw_DialogAppTheme"));
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setWindowAnimations(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setWidthDp(int width) {
            // Takes density-independent units and stores the converted pixel value, replacing any
            // earlier setWidth.
            this.width = DensityUtil.dp2px(width);
            return this;
        }

        /**
         * Searches only the content view, and does nothing if there is no content view or no view
         * with that id.
         */
        public Builder setClickListener(int resId, View.OnClickListener listener) {
            if (contentView != null) {
                View view = contentView.findViewById(resId);
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
            return this;
        }

        /**
         * 设置默认是否点击关闭
         *
         * @param canceledOnTouchOutside false=点击不关闭
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }
    }

    /**
     * Copies the Builder settings into final fields. hideSystemBars is always true here, so the
     * system-bar handling in show() and dismiss() runs whenever their other conditions hold.
     */
    public AwDialog(Builder builder, int styleResId) {
        super(builder.context, styleResId);
        contentView = builder.contentView;
        canceledOnTouchOutside = builder.canceledOnTouchOutside;
        height = builder.height;
        width = builder.width;
        windowAnimations = builder.animationStyle;
        hideSystemBars = true;
        gravity= builder.gravity;
        tag=builder.tag;
    }


}
