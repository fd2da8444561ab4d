/*
 * Shows announcements one at a time from the static noticeList, with noticeIndex as a shared
 * cursor that every skip, close or exit moves forward. Dispatch starts in tryDispatch, which waits
 * until both the ready flag and the game-main flag are set. It then either shows the next queued
 * popup or requests the notice list. showNoticeAt filters each entry by type and login state, then
 * builds a fresh NoticeDialog. That dialog's showDialog applies the once-per-day checks, picks the
 * image or text layout and wires buttons that move the cursor on. Dismissing any notice dialog
 * calls AccountApi.showNextPopup.
 */
package app.popup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aw.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.Date;
import java.util.List;

import app.dialog.AwDialog;
import api.AccountApi;
import aw.core.ConfigApi;

public class NoticeDialog {

    public final Activity activity = AwSDK.mActivity;
    public AwDialog dialog;
    public boolean isEveryTimeText;
    public static volatile boolean isImageNotice;
    public static volatile boolean isTextNotice;
    /**
     * Static and shared by every instance. showNoticeAt sets the entry and its picture URL, and
     * showDialog and the click handlers read them here instead of taking parameters.
     */
    public static NoticeBean.DataBean currentNotice;
    public static String currentPicUrl;
    public static List<NoticeBean.DataBean> noticeList;
    /**
     * Cursor into noticeList. Skips and button handlers increment it so that it moves past the
     * entry just shown or skipped.
     */
    public static int noticeIndex;
    public ImageView selectIcon;
    public static volatile boolean isNoticeShown;
    public static volatile boolean isChecking;

    // 是否有待处理的公告需要显示
    public static volatile boolean isPendingNotice = false;

    // 游戏是否已准备好显示公告
    public static volatile boolean isGameReady = false;

    /**
     * Walks forward to the first showable entry. Skips recurse with ++noticeIndex rather than
     * index + 1, so callers pass the current cursor. A negative or out-of-range index, or an empty
     * list, does nothing. Example: types TEXT, VIDEO, IMAGE and index 1. VIDEO matches none of the
     * four handled types, so the call recurses with 2, and the IMAGE entry with a pic opens a
     * dialog.
     */
    public static void showNoticeAt(int index) {
        if (index >= 0 && !Kits.Empty.check(noticeList) && noticeList.size() > index) {
            currentNotice = noticeList.get(index);
            // A null entry ends the walk without moving the cursor.
            if (currentNotice == null) {
                return;
            }
            String type = currentNotice.type;
            // ACT entries count as images: they get the image layout and need a pic.
            isImageNotice = "IMAGE".equals(type) || "ACT".equals(type);
            if (isImageNotice || "TEXT".equals(type) || "CLOSESERVER".equals(type)) {
                currentPicUrl = currentNotice.pic;
                // An image entry with no picture URL is skipped.
                if (isImageNotice && Kits.Empty.check(currentPicUrl)) {
                    showNoticeAt(++noticeIndex);
                    return;
                }

                // Returns without marking or advancing, so the same entry can be tried again later
                // at this index.
                if (BannerGuard.isNeedWait) return;

                // 当前是简单登录公告则不显示
                if (AccountHelper.isSimpleLogin || AccountHelper.is3510ExtensionLogin) {
                    return;
                }

                // Marked as shown only once every filter has passed.
                currentNotice.isShow = true;
                new NoticeDialog().showDialog();
            } else {
                showNoticeAt(++noticeIndex);
            }
        }
    }

    /**
     * 标记游戏已准备好显示公告
     */
    public static void markGameReady() {
        // This call and onEnterGameMain may arrive in either order. Each sets its own flag and
        // retries dispatch, so whichever comes second triggers it.
        isGameReady = true;
        tryDispatch();
    }

    /**
     * Sets the game-main flag that tryDispatch checks, along with ConfigApi.gameEntered, then
     * retries dispatch.
     */
    public static void onEnterGameMain() {
        Constants.IS_ENTER_GAME_MAIN = true;
        ConfigApi.gameEntered = true;
        tryDispatch();
    }

    /**
     * 尝试分发待处理的公告
     */
    public static void tryDispatch() {

        if (!isGameReady) {
            return;
        }

        if (!Constants.IS_ENTER_GAME_MAIN) {
            return;
        }

        // A pending flag means popups are already queued, so the next one is shown instead of
        // fetching notices again.
        if (isPendingNotice) {
            AccountApi.showNextPopup();
        } else {
            AccountApi.requestNotice();
        }
    }

    public final void showDialog() {
        dismissDialog();
        // When the activity is destroyed, nothing is shown and the cursor stays where it is.
        if (ContextUtil.isDestroy(activity)) {
            return;
        }

        String type = currentNotice.type;
        // The link used by the image tap and the text button: jump_menu when present, otherwise
        // jump_link.
        String menu = Kits.Empty.check(currentNotice.jump_menu) ? currentNotice.jump_link : currentNotice.jump_menu;
        String freq = currentNotice.freq;

        if (!Kits.Empty.check(type)) {
            isTextNotice = type.equals("TEXT");
        }
        if (!Kits.Empty.check(freq)) {
            // True only for TEXT notices with freq EVERY_TIME. It decides whether the
            // don't-show-again row appears. With an empty freq it keeps this new instance's
            // default of false.
            isEveryTimeText = isTextNotice && freq.equals("EVERY_TIME");
        }

        // Each kind keeps one stored timestamp, not one per notice. Once any TEXT notice is
        // recorded today, every later TEXT notice is skipped until the next day, and the same
        // holds for IMAGE. ACT and CLOSESERVER keep 0 and are not skipped by this check.
        long lastDialogTime = 0L;
        if (isTextNotice) {
            lastDialogTime = MMKVUtils.getTextLastCheckedTime();
        } else if (type.equals("IMAGE")) {
            lastDialogTime = MMKVUtils.getImageLastCheckedTime();
        }

        // Example: a stored time from earlier today makes isToday true, so the next entry is
        // tried. A time from yesterday lets this notice show.
        if (lastDialogTime > 0 && Kits.isToday(new Date(lastDialogTime))) {
            showNoticeAt(++noticeIndex);
            return;
        }

        // Logged before the image-link check, so an image notice skipped just below has still
        // recorded this event.
        MMKVUtils.saveEventData("app_show_banner_notice"); // 公告弹窗显示埋点
        if (isImageNotice) {
            // An image notice with neither jump_menu nor jump_link is skipped, since tapping it
            // would have nowhere to go.
            if (Kits.Empty.check(menu)) {
                showNoticeAt(++noticeIndex);
                return;
            }
            // 400dp wide in landscape, 280dp in portrait.
            int width = Constants.IS_LANDSCAPE ? 400 : 280;
            dialog = new AwDialog.Builder(activity,
                    "aw_dialog_rank",
                    NoticeDialog.class.getName())
                    .setWidthDp(width)
                    .setClickListener(ResourceUtil.getId(activity, "iv_rank"), (v) -> openWebDialog(menu, v))
                    .setClickListener(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                    .build();
            // Image notices record their day when shown. Text notices record theirs only when the
            // button is pressed in onExitClick.
            if ("ONCE_PER_DAY".equals(freq)) {
                MMKVUtils.setImageLastCheckedTime(System.currentTimeMillis());
            }
        } else {
            dialog = new AwDialog.Builder(activity,
                    "aw_dialog_notice",
                    NoticeDialog.class.getName())
                    .setWidthDp(320)
                    .setClickListener(ResourceUtil.getId(activity, "tv_exit"), (v) -> onExitClick(freq, type, menu, v))
                    .setClickListener(ResourceUtil.getId(activity, "iv_select"), this::onSelectClick)
                    .build();
        }
        dialog.show();

        // Back is consumed, so only the dialog's own buttons can close it.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            } else {
                return false;
            }
        });
        // Every dismissal, including those from dismissDialog in the click handlers, asks for the
        // next queued popup.
        dialog.setOnDismissListener((dialog) -> AccountApi.showNextPopup());

        if (isImageNotice) {
            ImageView iv_rank = dialog.findViewById(ResourceUtil.getId(activity, "iv_rank"));
            // Glide loads currentPicUrl asynchronously into the image view.
            Glide.with(activity).load(currentPicUrl).into(iv_rank);
        } else {
            TextView tv_title = dialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
            EditText tv_msg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
            TextView tv_exit = dialog.findViewById(ResourceUtil.getId(activity, "tv_exit"));
            LinearLayout layout_not_show = dialog.findViewById(ResourceUtil.getId(activity, "layout_not_show"));

            layout_not_show.setVisibility(isEveryTimeText ? View.VISIBLE : View.GONE);
            // Kept in a field because onExitClick reads its selected state.
            selectIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));

            tv_title.setText(currentNotice.title);
            // When the title is empty, TEXT and CLOSESERVER notices fall back to their own string
            // resources. Other types keep the empty title.
            if (Kits.Empty.check(currentNotice.title)) {
                if (isTextNotice) {
                    tv_title.setText(ResourceUtil.getString("aw_notice"));
                }
                if (!Kits.Empty.check(type)) {
                    if (type.equals("CLOSESERVER")) {
                        tv_title.setText(ResourceUtil.getString("aw_close_server_notice"));
                    }
                }
            }
            tv_msg.setText(currentNotice.content);
            tv_exit.setText(currentNotice.button_text);
            // The button label falls back the same way. CLOSESERVER gets the exit-game text
            // because its button ends the process.
            if (Kits.Empty.check(currentNotice.button_text)) {
                if (isTextNotice) {
                    tv_exit.setText(ResourceUtil.getString("aw_know"));
                }
                if (!Kits.Empty.check(type)) {
                    if (type.equals("CLOSESERVER")) {
                        tv_exit.setText(ResourceUtil.getString("aw_exit_game"));
                    }
                }
            }
        }
    }

    /**
     * Acts only when there is a link. The cursor moves past this notice, but no next notice is
     * shown here, and the dismiss listener's showNextPopup follows on.
     */
    private void openWebDialog(String menu, View v) {
        if (!Kits.Empty.check(menu)) {
            MMKVUtils.saveEventData("app_banner_notice"); // 公告点击行为埋点
            dismissDialog();
            FloatBallHelper.get().showWebDialog(menu);
            noticeIndex++;
        }
    }

    private void onCloseClick(View v) {
        dismissDialog();
        // Closing an image notice goes straight on to the next entry.
        showNoticeAt(++noticeIndex);
    }

    private void onExitClick(String freq, String type, String menu, View v) {
        dismissDialog();
        // Records today for a ONCE_PER_DAY text notice. For an EVERY_TIME one it records today
        // only when the don't-show-again box is ticked.
        if ("ONCE_PER_DAY".equals(freq) || (isEveryTimeText && selectIcon.isSelected())) {
            MMKVUtils.setTextLastCheckedTime(System.currentTimeMillis());
        }
        noticeIndex++;
        // The day is recorded first, then a CLOSESERVER notice terminates the process.
        if (type.equals("CLOSESERVER")) {
            System.exit(0);
        } else if (isTextNotice && !Kits.Empty.check(menu)) {
            MMKVUtils.saveEventData("app_banner_notice"); // 公告点击行为埋点
            FloatBallHelper.get().showWebDialog(menu);
        } else {
            showNoticeAt(noticeIndex);
        }
    }

    public final void dismissDialog(){
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
    private void onSelectClick(View v) {
        // Toggles the checkbox state that onExitClick reads.
        selectIcon.setSelected(!selectIcon.isSelected());
    }

}
