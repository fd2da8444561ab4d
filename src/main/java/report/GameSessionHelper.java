package report;

import com.beldano.sdk.util.LogTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.dialog.AwDialog;
import app.popup.PayDialog;
import app.popup.PcPayDialog;

/**
 * The SDK's dialog session: the AwDialogs open now (reported by tag on show / dismiss) and the start of a pay.
 * Used on the main thread.
 */
public class GameSessionHelper {

    private static final List<AwDialog> openDialogs = new ArrayList<>();

    /**
     * An AwDialog was shown.
     */
    public static synchronized void reportShow(AwDialog dialog, String tag) {
        if (!openDialogs.contains(dialog)) {
            openDialogs.add(dialog);
        }
        LogTool.d("dialog show: " + tag);
    }

    /**
     * An AwDialog with this tag was dismissed: forget the ones no longer showing.
     */
    public static synchronized void reportDismiss(String tag) {
        openDialogs.removeIf(d -> Objects.equals(d.tag, tag) && !d.isShowing());
        LogTool.d("dialog dismiss: " + tag);
    }

    /**
     * Closes every SDK dialog still open, without reporting each dismissal (logout).
     */
    public static synchronized void clearSession() {
        List<AwDialog> dialogs = new ArrayList<>(openDialogs);
        openDialogs.clear();
        for (AwDialog d : dialogs) {
            if (d.isShowing()) {
                d.skipReport = true;
                d.dismiss();
                d.skipReport = false;
            }
        }
    }

    /**
     * A pay has started: the pay dialogs that led to it close.
     */
    public static synchronized void onPayStart() {
        dismissTag(PcPayDialog.class.getName());
        dismissTag(PayDialog.class.getName());
    }

    private static void dismissTag(String tag) {
        for (AwDialog d : new ArrayList<>(openDialogs)) {
            if (Objects.equals(d.tag, tag) && d.isShowing()) {
                d.dismiss();
            }
        }
    }
}
