/*
 * Collects device, app and storage details for ad requests and offers small view, string and
 * hashing helpers. Two statics hold shared state: getPhoneInfo(context, lan, lat) stores its JSON
 * in phoneInfoCache, and the callback variants of getPhoneInfo and getPostInfo reuse that object
 * once it exists. The callback getPostInfo is the entry point that fills the cache: on a cold
 * cache it waits for LocationInfoHandler, builds the JSON and adds ad-slot fields. The
 * map-returning getPostInfo builds a fresh parameter map each call from buildCommonParams, adds
 * request fields and an MD5 "bid", and stores it in postParamsCache.
 */
package com.evtatia.advertising.until;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evtatia.advertising.info.LocationInfoHandler;
import com.evtatia.advertising.inter.JsonCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class Utils {

    /**
     * Set only when getPhoneInfo(context, lan, lat) finishes every put. The callback getPostInfo
     * later writes ad-slot keys into this same object, so those keys carry over into later reads.
     */
    private static JSONObject phoneInfoCache;
    /**
     * Replaced by a new map on every getPostInfo(context, ...) call, so it only ever holds the
     * most recent request's parameters.
     */
    private static Map<String, String> postParamsCache;

    /**
     * @param context
     * @return
     */
    private static Map<String, String> buildCommonParams(Context context) {
        // A new map per call lets getPostInfo add request-specific keys without touching earlier
        // results. Numeric and boolean values are turned into strings by concatenating with "".
        Map<String, String> params = new HashMap<String, String>();
        params.put("screen_width", "" + BuildUtil.getScreenWidth(context));
        params.put("screen_height", "" + BuildUtil.getScreenHeight(context));
        params.put("app_name", BuildUtil.getAppName(context.getApplicationContext()));
        params.put("app_pkg", BuildUtil.getAppPackage(context.getApplicationContext()));
        params.put("app_version", BuildUtil.getVersionName(context.getApplicationContext()));
        params.put("sdk_version", "1.2.1");
        params.put("os", BuildUtil.getSV());
        params.put("net", "" + BuildUtil.getNetString(context));
        params.put("brand", BuildUtil.getBRAND());
        params.put("model", BuildUtil.getModel());
        params.put("device_type", "" + BuildUtil.isTablet(context));
        params.put("carrier", BuildUtil.getNetworkOperator(context));
        params.put("api_version", "1.0.1");
        params.put("imei", BuildUtil.getIMEI(context));
        params.put("aaid", BuildUtil.getAndroidId(context));
        params.put("mac", BuildUtil.getLocalMacAddress(context));
        return params;
    }

    /**
     * 新建文件夹
     * 
     * @param path
     */
    public static boolean createNewDir(String path) {

        // Directory creation is attempted only while external storage reports MEDIA_MOUNTED;
        // otherwise false is returned and the path is not touched.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 使用给定路径新建一个 File
            File file = new File(path);
            // 判断文件夹是否存在，如果不存在就新建文件夹
            if (!file.exists()) {
                // 通过 file.mkdirs() 方法创建目录
                file.mkdirs();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dp) {
        float scale = BuildUtil.getDensity(context);
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * @param context
     * @param key
     * @return
     */
    public static String getMetaValue(Context context, String key) {
        // Null arguments fail fast with IllegalArgumentException instead of a later
        // NullPointerException.
        if (context == null || key == null) {
            throw new IllegalArgumentException("context & meta Key required");
        }
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("fail to get application info", e);
        }
        // Without any meta-data block the lookup cannot succeed, so this throws; a missing key
        // inside an existing block instead yields null from Bundle.getString.
        if (applicationInfo.metaData == null) {
            throw new RuntimeException("appid can not be nil");
        }
        return applicationInfo.metaData.getString(key);
    }

    /**
     * 获取手机信息
     * 
     * @param context
     * @param lan
     * @param lat
     * @return
     */
    public static JSONObject getPhoneInfo(Context context, String lan, String lat) {
        JSONObject http = new JSONObject();
        try {

            // 版本
            http.put("os", BuildUtil.getSV());
            // 设备
            http.put("device", BuildUtil.getMANUFACTURER() + BuildUtil.getBRAND() + BuildUtil.getModel());

            // Device id is chosen by priority: IMEI gives did_type "0", else Android ID gives "2",
            // else MAC address gives "3". If all three are empty, neither "did" nor "did_type" is
            // written.
            String did = BuildUtil.getIMEI(context);

            String type;
            if (!CheckUtil.isEmpty(did)) {
                //设备号
                http.put("did", did);
                //类型
                type = "0";
                http.put("did_type", type);
            } else {

                did = BuildUtil.getAndroidId(context);
                if (!CheckUtil.isEmpty(did)) {
                    //设备号
                    http.put("did", did);
                    //类型
                    type = "2";
                    http.put("did_type", type);
                } else {

                    did = BuildUtil.getLocalMacAddress(context);
                    if (!CheckUtil.isEmpty(did)) {
                        http.put("did", did);
                        type = "3";
                        http.put("did_type", type);
                    }
                }
            }

            // 应用名称
            http.put("app_name", BuildUtil.getAppName(context.getApplicationContext()));
            // 版本
            http.put("app_version", BuildUtil.getVersionName(context.getApplicationContext()));
            // sdk版本
            http.put("sdk_version", "1.2.1");

            // 文件大小
            float fileSize = 0.0F;
            // listFiles returns null when the directory is absent or unreadable, hence the null
            // check before summing.
            File[] imageFiles = new File(context.getFilesDir().getAbsolutePath() + "/inad_src/img_flu").listFiles();
            if (imageFiles != null) {
                for (File file : imageFiles) {
                    // Each entry is opened as a stream; a subdirectory or unreadable file throws
                    // here, which skips straight to the catch, so the cache is not updated.
                    fileSize += availableBytes(file);
                }
            }
            File databasePath = context.getDatabasePath("iand.db");
            if (databasePath.exists()) {
                fileSize += availableBytes(databasePath);
            }
            // Sum is in bytes, reported in kilobytes, e.g. 3072 bytes becomes 3.0.
            http.put("fileSize", fileSize / 1024.0F);

            // 应用包名
            http.put("app_pkg", BuildUtil.getAppPackage(context.getApplicationContext()));

            // Reached only when every earlier step succeeded; on any exception the partly filled
            // JSON is still returned but the cache keeps its previous value.
            phoneInfoCache = http;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return http;
    }

    /**
     * Returns the stream's available() count as the size estimate; the finally block closes the
     * stream whether or not available() throws.
     */
    private static int availableBytes(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return in.available();
        } finally {
            in.close();
        }
    }

    /**
     * @param context
     * @param callBack
     * @return
     */
    public static void getPhoneInfo(Context context, final JsonCallBack callBack) {
        // The callback fires only when the cache has been filled earlier; otherwise it is never
        // invoked and nothing is fetched.
        if (!CheckUtil.isEmpty(phoneInfoCache)) {
            callBack.json(phoneInfoCache);
        }
    }

    /**
     * @param context
     * @param screenWidth
     * @param screenHeight
     * @param adtype
     * @param unit
     * @param bid_pre
     * @param showId
     * @param target
     * @return
     */
    public static Map<String, String> getPostInfo(Context context, int screenWidth, int screenHeight, int adtype,
            String unit, String bid_pre, String showId, String target) {

        postParamsCache = buildCommonParams(context);

        if (postParamsCache == null) {
            return null;
        }

        long ts = System.currentTimeMillis();
        postParamsCache.put("ts", "" + ts);
        // The bid is the MD5 of bid_pre, unit, package name and the millisecond timestamp joined,
        // e.g. "p" + "u1" + "com.x" + 1000 hashes "pu1com.x1000", so two calls in different
        // milliseconds get different bids.
        String bid = bid_pre + unit + BuildUtil.getAppPackage(context) + ts;
        postParamsCache.put("bid", Utils.stringToMd5String(bid));
        postParamsCache.put("unit", unit);
        postParamsCache.put("width", "" + screenWidth);
        postParamsCache.put("height", "" + screenHeight);
        postParamsCache.put("adtype", "" + adtype);
        // show_id is sent only when showId is exactly 12 characters long; other lengths are
        // dropped silently.
        if (showId.length() == 12) {
            postParamsCache.put("show_id", showId);
        }
        if (!CheckUtil.isEmpty(target)) {
            postParamsCache.put("target", target);
        }
        return postParamsCache;
    }

    /**
     * @param context
     * @param w
     * @param h
     * @param adtype
     * @param adPid
     * @param isTest
     * @param callBack
     */
    public static void getPostInfo(final Context context, final int w, final int h, final int adtype, final int adPid,
                                   final int isTest, final JsonCallBack callBack) {

        // Warm path: the ad-slot fields are written into the shared cached object itself, so they
        // overwrite the previous call's values and the callback receives that same instance.
        if (!CheckUtil.isEmpty(phoneInfoCache)) {
            try {
                phoneInfoCache.put("channelid", 0);
                phoneInfoCache.put("adsizewidth", w + "");
                phoneInfoCache.put("adsizeheight", h + "");
                phoneInfoCache.put("adtype", adtype + "");
                phoneInfoCache.put("adpid", adPid + "");
                phoneInfoCache.put("istest", isTest + "");
                callBack.json(phoneInfoCache);
            } catch (Throwable e1) {
                InLog.e("get post info error", e1);
            }

            return;
        }

        // Cold path: the callback runs only after the location lookup answers. getPhoneInfo then
        // fills the cache, so the fields added below also land in phoneInfoCache.
        LocationInfoHandler.newInstance(context).getLocation(new LocationInfoHandler.GetLocationCallBack() {
            @Override
            public void location(String lan, String lat) {
                try {
                    JSONObject json = getPhoneInfo(context, lan, lat);
                    json.put("channelid", 0);
                    json.put("adsizewidth", w + "");
                    json.put("adsizeheight", h + "");
                    json.put("adtype", adtype + "");
                    json.put("adpid", adPid + "");
                    json.put("istest", isTest + "");
                    callBack.json(json);
                } catch (Throwable e) {
                    InLog.e("get post info error", e);
                }
            }
        });
    }

    /**
     * 返回一个定长的随机字符串(只包含大小写字母、数字) [0-9a-zA-Z]
     * 
     * @param length 随机字符串长度
     * @return 随机字符串
     */
    public static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(62) matches the 62 characters of str, so every index is valid; a length of 0
            // or less gives an empty string.
            int number = random.nextInt(62);// [0,62)
            sf.append(str.charAt(number));
        }
        return sf.toString();
    }

    /**
     * @param view
     * @param callBack
     */
    public static void getViewSize(final View view, final SizeCallBack callBack) {

        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();

        // 注册监听器，获得大小
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener removes itself on the first global layout, so the callback fires once,
            // with sizes measured in that layout pass.
            @Override
            public void onGlobalLayout() {
                // 视图绘制完毕，销毁视图监听器，以防止后续继续回调
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 拿到宽度和高度
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                InLog.d("ViewSize", "width: " + width + " height: " + height);
                callBack.size(width, height);
            }
        });
    }

    /**
     * 回调
     */
    public static interface SizeCallBack {
        /**
         * Receives the measured width and height in pixels.
         */
        public void size(int w, int h);
    }

    /**
     * 计算MD5
     * 
     * @param string
     * @return
     */
    public static String stringToMd5String(String string) {
        // Empty input short-circuits to "", the same value returned when hashing fails.
        if ((CheckUtil.isEmpty(string))) {
            return "";
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes differently if
            // that charset differs.
            messageDigest.update(string.getBytes());

            // 字节数组转换为 十六进制 数
            byte[] md5Array = messageDigest.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (byte aMd5Array : md5Array) {
                // Single-digit hex values are left-padded with "0", e.g. byte 0x0A becomes "0a",
                // so the result is always 32 hex characters.
                if (Integer.toHexString(0xFF & aMd5Array).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & aMd5Array));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & aMd5Array));
                }
            }

            return md5StrBuff.toString();
        } catch (Throwable e) {
            InLog.e("md5 error");
        }

        return "";
    }
}
