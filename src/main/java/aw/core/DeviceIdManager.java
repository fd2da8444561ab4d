/*
 * Fills the device identifiers kept in Constants and calls AwSDKNotifier when one becomes
 * available. initOaid asks the MDID SDK for an OAID through a callback, and loadImei reads both
 * IMEI slots. ensureOaid supplies a fallback when there is no IMEI: the android id with an "adid-"
 * prefix, or else a random id persisted through MMKVUtils. The shared flag OAID_IS_RANDOM_CREATE
 * is cleared whenever a real identifier is found and set when the random one is used. This lets a
 * later ensureOaid call replace a random OAID with the android id.
 */
package aw.core;

import android.app.Activity;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.beldano.sdk.AwSDKNotifier;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;

import java.util.UUID;

/**
 * 设备 ID 管理。
 */
public class DeviceIdManager {

    /**
     * 初始化 OAID。
     */
    public static void initOaid(Activity activity) {
        try {
            // The OAID arrives through the callback rather than as a return value. Exceptions from
            // InitSdk are only logged, so initialisation continues without an OAID.
            MdidSdkHelper.InitSdk(activity, true, (isSupport, idSupplier) -> {
                if (idSupplier == null) {
                    LogTool.e("idSupplier is null");
                    return;
                }
                if (idSupplier.isSupported()) {
                    String oaId = idSupplier.getOAID();
                    // Empty ids and ids starting with eight zeros are ignored, leaving OAID for
                    // ensureOaid to fill.
                    if (!Kits.Empty.check(oaId) && !oaId.startsWith("00000000")) {
                        Constants.OAID = oaId;
                        Constants.OAID_IS_RANDOM_CREATE = false;
                        Log.d(LogTool.TAG_PUBLIC, "\u83b7\u53d6OAId:" + oaId);
                        AwSDKNotifier.notifyOAId();
                    }
                }
            });
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    /**
     * 加载imei。
     */
    public static void loadImei() {
        // Runs only while at least one slot is empty; both slots are then re-read, and a value of
        // "0" counts as absent.
        if (Kits.Empty.check(Constants.IMEI) || Kits.Empty.check(Constants.IMEI2)) {
            String imei = DeviceUtil.getIMEI();
            if (!Kits.Empty.check(imei) && !imei.equals("0")) {
                Constants.IMEI = imei;
                // A real IMEI also clears the random-id flag, the same as a real OAID does.
                Constants.OAID_IS_RANDOM_CREATE = false;
                Log.d(LogTool.TAG_PUBLIC, "\u83b7\u53d6\u5230IMEI\uff1a" + imei);
            }

            String imei2 = DeviceUtil.getIMEI_2();
            if (!Kits.Empty.check(imei2) && !imei2.equals("0")) {
                Constants.IMEI2 = imei2;
                Constants.OAID_IS_RANDOM_CREATE = false;
                Log.d(LogTool.TAG_PUBLIC, "\u83b7\u53d6\u5230IMEI2\uff1a" + imei2);
            }
            // Notifies whenever either slot holds a value after the reads, including a value
            // already present before this call.
            if (!Kits.Empty.check(Constants.IMEI) || !Kits.Empty.check(Constants.IMEI2)) {
                AwSDKNotifier.notifyIMEI();
            }
        }
    }

    /**
     * imei 为空的情况下，确保已经有 OAId 的值。
     */
    public static void ensureOaid() {

        // Only the first IMEI slot is checked; a value in IMEI2 alone does not skip the fallback.
        if (!Kits.Empty.check(Constants.IMEI)) return;

        // A random OAID is treated like a missing one here, so an android id that appears later
        // replaces it.
        if (Kits.Empty.check(Constants.OAID) || Constants.OAID_IS_RANDOM_CREATE) {
            //没有 OAID 或为随机生成时，优先使用 android id
            if (!Kits.Empty.check(Constants.ADID)) {
                Constants.OAID = "adid-" + Constants.ADID;
                Constants.OAID_IS_RANDOM_CREATE = false;
                AwSDKNotifier.notifyOAId();
                return;
            }

            //AndroidId都为空，还是无法获取设备码，则随机生成一个
            if (Kits.Empty.check(Constants.OAID)) {
                Constants.OAID_IS_RANDOM_CREATE = true;
                // Reusing the stored value keeps the same id across launches. A new UUID has its
                // first eight characters replaced by a fixed prefix, so "1234abcd-..." becomes
                // "awsdksdk-...".
                String randomOaIdCache = MMKVUtils.getRandomOaId();
                if (Kits.Empty.check(randomOaIdCache)) {
                    //从未生成过
                    String randomOaId = UUID.randomUUID().toString();
                    if (randomOaId.length() > 8) {
                        randomOaId = "awsdksdk" + randomOaId.substring(8);
                    }
                    randomOaIdCache = randomOaId;
                }
                // Written back even when reused, so the stored and in-memory values match.
                MMKVUtils.setRandomOaId(randomOaIdCache);
                Constants.OAID = randomOaIdCache;
                AwSDKNotifier.notifyOAId();
                LogTool.e("\u8bbe\u5907\u7801\u4e3a\u7a7a\uff1a\u968f\u673a\u751f\u6210\uff1a" + randomOaIdCache);
            }
        }
    }
}
