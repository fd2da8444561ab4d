package floatball;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * The floating ball: a small image in the game's layout that opens the SDK's web dialog.
 */
public class FloatBallView extends ImageView {

    private FloatBallView(Context context) {
        super(context);
    }

    /**
     * Keeps the ball above the game's views after it is shown again.
     */
    public void refresh() {
        bringToFront();
        requestLayout();
        invalidate();
    }

    public ViewGroup.MarginLayoutParams getMarginLayoutParams() {
        return (ViewGroup.MarginLayoutParams) getLayoutParams();
    }

    public static class FloatBallViewBuilder {

        private final Activity activity;
        private final ViewGroup parent;
        private View.OnClickListener listener;

        public FloatBallViewBuilder(Activity activity, ViewGroup parent) {
            this.activity = activity;
            this.parent = parent;
        }

        public FloatBallViewBuilder setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Makes the ball and adds it to the parent layout, at the left edge.
         */
        public FloatBallView build() {
            FloatBallView ball = new FloatBallView(activity);
            ball.setImageResource(ResourceUtil.getDrawableId(activity, "aw_logo"));
            ball.setOnClickListener(listener);
            int size = DensityUtil.dp2px(48);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(size, size);
            params.topMargin = DensityUtil.dp2px(100);
            parent.addView(ball, params);
            return ball;
        }
    }
}
