package com.beldano.sdk.floatball.floatballview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.beldano.sdk.bean.PushNoticeData;

import java.util.ArrayList;
import java.util.List;

/**
 * The rolling (marquee) notice bar; RollMessageManager adds and removes it.
 */
public class RollMsgView extends TextView {
    /** true while the bar is on screen */
    public static volatile boolean isShowing;
    /** the rolling notices the server pushed (cmd 300) */
    public static volatile List<PushNoticeData> notices = new ArrayList<>();

    public RollMsgView(Context context) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(Color.WHITE);
        // Black at about 60% opacity (alpha 0x99), so the game shows through.
        setBackgroundColor(0x99000000);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
        // the marquee runs while the view is selected
        setSelected(true);
    }
}
