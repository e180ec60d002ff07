/*
 * Finds a reader for the OAID identifier and reads it asynchronously through callbacks, keeping
 * both the chosen reader and the first reported result in static fields. isSupported takes the
 * manufacturer-specific reader from getManufacturerOAIDReader when its checkSupported passes, and
 * otherwise MsaOAID. readOAID answers from the cached IdInfo when there is one; otherwise it runs
 * the chosen reader and caches what it reports, after blanking any value that checkOAIDValid
 * rejects.
 */
package com.ly.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ly.core.utils.oaid.IOAIDReader;
import com.ly.core.utils.oaid.impl.AsusOAID;
import com.ly.core.utils.oaid.impl.CoolpadOAID;
import com.ly.core.utils.oaid.impl.CooseaOAID;
import com.ly.core.utils.oaid.impl.FlymeOAID;
import com.ly.core.utils.oaid.impl.FreemeOAID;
import com.ly.core.utils.oaid.impl.HuaweiOAID;
import com.ly.core.utils.oaid.impl.MiuiOAID;
import com.ly.core.utils.oaid.impl.MsaOAID;
import com.ly.core.utils.oaid.impl.NubiaOAID;
import com.ly.core.utils.oaid.impl.OppoOAID;
import com.ly.core.utils.oaid.impl.SamsungOAID;
import com.ly.core.utils.oaid.impl.VivoOAID;
import com.ly.core.utils.oaid.impl.ZuiOAID;

import java.util.regex.Pattern;

public class OAIDUtil {

    /**
     * The RomUtil checks run in this fixed order and the first match wins, so a device that
     * matches two checks gets the earlier reader. One matching branch returns null, just like no
     * match, which leaves isSupported to try MsaOAID.
     */
    public static IOAIDReader getManufacturerOAIDReader() {
        if(RomUtil.isHuawei()) {
            return new HuaweiOAID();
        }
        else if(RomUtil.isXiaomi()) {
            return new MiuiOAID();
        }
        else if(RomUtil.isVivo()) {
            return new VivoOAID();
        }
        else if(RomUtil.isOppo()) {
            return new OppoOAID();
        }
        else if(RomUtil.isMeizu()) {
            return new FlymeOAID();
        }
        else if(RomUtil.isNubia()) {
            return new NubiaOAID();
        }
        else if(RomUtil.isZte()) {
            return null;
        }
        else if(RomUtil.isLenovo()) {
            return new ZuiOAID();
        }
        else if(RomUtil.isCoolpad()) {
            return new CoolpadOAID();
        }
        else if(RomUtil.isCoosea()) {
            return new CooseaOAID();
        }
        else if(RomUtil.isFreeme()) {
            return new FreemeOAID();
        }
        else if(RomUtil.isSamsung()) {
            return new SamsungOAID();
        }
        else if(RomUtil.isAsus()) {
            return new AsusOAID();
        }
        return null;
    }

    /**
     * Set only after a reader's checkSupported passes; once it is set, isSupported answers true
     * without checking again.
     */
    private static IOAIDReader oaidReader;

    public static boolean isSupported(Context context) {
        if (oaidReader != null) return true;
        // This local variable shadows the static field, which is assigned explicitly only on
        // success.
        IOAIDReader oaidReader = getManufacturerOAIDReader();
        if (oaidReader != null && oaidReader.checkSupported(context)) {
            OAIDUtil.oaidReader = oaidReader;
            return true;
        }
        //从MSA方式获取OAID
        oaidReader = new MsaOAID();
        // Reached when the manufacturer step gives no reader or its check fails. If MsaOAID also
        // fails, nothing is cached and the whole check repeats on the next call.
        if(oaidReader.checkSupported(context)) {
            Logger.i("read oaid: use msa");
            OAIDUtil.oaidReader = oaidReader;
            return true;
        }
        return false;
    }

    /**
     * 标识符信息
     */
    public static class IdInfo {

        /**
         * OAID是否支援
         */
        public boolean isSupported = false;

        /**
         * OAID值
         */
        public String oaid = null;
    }

    /**
     * 读取数据回调
     */
    public interface ReadCallback {

        /**
         * 成功回调通知
         */
        void onReadSuccess(IdInfo data);

        /**
         * 失败回调通知
         */
        void onReadFailure(String msg);
    }

    /**
     * First IdInfo reported by a reader, kept for the life of the process. Failures and
     * unsupported results are never stored, so they are retried.
     */
    private static IdInfo idInfo;

    /**
     * 判断OAID值是否有效
     */
    public static boolean checkOAIDValid(String id) {
        // Rejects null or empty strings and ids made only of zeros, whether plain such as "0000"
        // or in five dash-separated groups such as "00000000-0000-0000-0000-000000000000". Any
        // value with a non-zero digit passes.
        return !TextUtils.isEmpty(id) &&
                !Pattern.matches("^[0]+-[0]+-[0]+-[0]+-[0]+$", id) &&
                !Pattern.matches("^[0]+$", id);
    }

    /**
     * 尝试读取OAID参数,异步方式。
     */
    public static void readOAID(Context context, final ReadCallback callback) {
        // Answers synchronously with the same shared IdInfo object, so a callback that changes it
        // also changes the cached copy.
        if (idInfo != null) {
            callback.onReadSuccess(idInfo);
            return;
        }
        Logger.i("read oaid start");

        if (isSupported(context)) {
            oaidReader.readOAID(context, new OAIDUtil.ReadCallback() {
                @Override
                public void onReadSuccess(OAIDUtil.IdInfo data) {
                    if (checkOAIDValid(data.oaid)) {
                        Logger.i("read oaid success: " + data.oaid);
                    } else {
                        // oaid 无效时也缓存起来
                        Logger.i("read oaid success, but invalid: " + data.oaid);
                        // An invalid id is stored as null while isSupported keeps whatever the
                        // reader set, so callers may see a supported device with no usable id.
                        data.oaid = null;
                    }

                    idInfo = data;
                    callback.onReadSuccess(idInfo);
                }

                @Override
                public void onReadFailure(String msg) {
                    Logger.i("read oaid failure: " + msg);
                    // Failure is passed on without caching, so a later readOAID call runs the
                    // reader again.
                    callback.onReadFailure(msg);
                }
            });
        } else {
            Logger.i("read oaid: device not support");
            // An unsupported device is reported through onReadSuccess, not onReadFailure, with
            // isSupported false and oaid null. This result is not cached.
            IdInfo info = new IdInfo();
            info.isSupported = false;
            callback.onReadSuccess(info);
        }
    }
}
