/*
 * Finds every BaseSdk subclass under com.ly.plugins by scanning the app's dex files. It wraps each
 * one in an SdkProxy, offers every plugin those proxies expose to the seven plugin services, and
 * pre-initializes each SDK. It then runs a runtime-permission flow on the main thread: it waits
 * for an activity, optionally requests the union of permissions the SDKs declare, polls each
 * second until the SDKs pass their permission checks, and gives up after a 10-second timeout.
 * Finishing happens once and is reported to the native layer. init must run first, because the
 * handler and pluginServiceList it creates are used by every later step.
 */
package com.ly.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.ly.core.account.AccountPluginService;
import com.ly.core.ads.AdPluginService;
import com.ly.core.analytics.AnalyticsPluginService;
import com.ly.core.base.BasePluginProxy;
import com.ly.core.base.BasePluginService;
import com.ly.core.base.SdkProxy;
import com.ly.core.crash.CrashPluginService;
import com.ly.core.jni.JSystem;
import com.ly.core.market.MarketPluginService;
import com.ly.core.pay.PayPluginService;
import com.ly.core.share.SharePluginService;
import com.ly.core.utils.ClassTool;
import com.ly.core.utils.Logger;
import com.ly.sdkplugin.BaseSdk;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexFile;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SdkPluginManager {
    /**
     * Owner passed in by the constructor; each plugin service and SdkProxy is built with it.
     */
    private final SdkManager sdkManager;

    //所有BaseSdk
    private final List<Class<BaseSdk>> sdkClassList = new ArrayList<>();
    //所有SdkProxy
    private final List<SdkProxy> sdkList = new ArrayList<>();
    //所有BasePluginService
    public List<BasePluginService> pluginServiceList;
    //所有BasePluginProxy
    private final List<BasePluginProxy> pluginList = new ArrayList<>();

    //是否预初始化SDK
    private boolean isPreInit = false;

    //账号登录插件
    private AccountPluginService accountPluginService;
    public AccountPluginService getAccountPluginService() {
        return accountPluginService;
    }
    //广告插件
    private AdPluginService adPluginService;
    public AdPluginService getAdPluginService() {
        return adPluginService;
    }
    //统计插件
    private AnalyticsPluginService analyticsPluginService;
    public AnalyticsPluginService getAnalyticsPluginService() {
        return analyticsPluginService;
    }
    //Crash插件
    private CrashPluginService crashPluginService;
    public CrashPluginService getCrashPluginService() {
        return crashPluginService;
    }
    //应用市场插件
    private MarketPluginService marketPluginService;
    public MarketPluginService getMarketPluginService() {
        return marketPluginService;
    }

    //支付插件
    private PayPluginService payPluginService;
    public PayPluginService getPayPluginService() {
        return payPluginService;
    }
    //分享插件
    private SharePluginService sharePluginService;
    public SharePluginService getSharePluginService() {
        return sharePluginService;
    }

    /**
     * Bound to the main looper, so every permission step runs on the main thread. Each delayed
     * retry, poll or timeout is a message here, so removeMessages can cancel it.
     */
    private Handler handler;
    /**
     * Message ids for the permission flow; HandlerId_initPermission carries the
     * autoRequestPermission flag in arg1.
     */
    private static final int HandlerId_initPermission = 1;
    private static final int HandlerId_checkPermission = 2;
    private static final int HandlerId_permissionFinish = 3;

    /**
     * Once this counter is above zero, requestPermission returns at once, so the system dialog is
     * shown at most once per manager.
     */
    private int requestPermissionNum = 0;
    /**
     * Once true, initPermission and onRequestPermissionFinish return immediately; this class never
     * resets it.
     */
    private boolean isRequestPermissionFinish = false;


    /**
     * Only stores references; the handler and the plugin services do not exist until init is
     * called.
     */
    public SdkPluginManager(@NonNull SdkManager sdkManager) {
        this.sdkManager = sdkManager;
        this.sdkSystem = sdkManager.getSystem();
    }
    public void init() {
        // Retries from initPermission come back here with isFirstInit false, so they do not queue
        // another 10-second finish message.
        handler = new Handler(Looper.getMainLooper()) {
            @SuppressWarnings("unused")
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case HandlerId_initPermission:
                        initPermission(false, msg.arg1);
                        break;
                    case HandlerId_checkPermission:
                        checkPermission();
                        break;
                    case HandlerId_permissionFinish:
                        onRequestPermissionFinish();
                        break;
                    default:
                        break;
                }
            }
        };
        // The order of this list is the order in which each plugin is offered to the services in
        // preInitSdk2.
        pluginServiceList = new ArrayList<>();
        accountPluginService = new AccountPluginService(sdkManager);
        pluginServiceList.add(accountPluginService);
        adPluginService = new AdPluginService(sdkManager);
        pluginServiceList.add(adPluginService);
        analyticsPluginService = new AnalyticsPluginService(sdkManager);
        pluginServiceList.add(analyticsPluginService);
        crashPluginService = new CrashPluginService(sdkManager);
        pluginServiceList.add(crashPluginService);
        marketPluginService = new MarketPluginService(sdkManager);
        pluginServiceList.add(marketPluginService);
        payPluginService = new PayPluginService(sdkManager);
        pluginServiceList.add(payPluginService);
        sharePluginService = new SharePluginService(sdkManager);
        pluginServiceList.add(sharePluginService);
    }

    //通过反射 获取所有BaseSdk
    private List<Class<BaseSdk>> initSdkClassList(@NonNull ClassLoader classLoader) {
        // Gets the dex elements behind the loader's path list through ClassTool and walks every
        // class name in each DexFile. It keeps the subclasses of BaseSdk, excluding BaseSdk
        // itself.
        List<Class<BaseSdk>> sdkClassList = new ArrayList<>();

        try {
            // Any loader that is not a BaseDexClassLoader yields an empty list.
            if (classLoader instanceof BaseDexClassLoader) {
                BaseDexClassLoader baseDexClassLoader = (BaseDexClassLoader) classLoader;

                Object pathList = ClassTool.getPathList(baseDexClassLoader);
                Object dexElements = ClassTool.getDexElements(pathList);

                for (int index = 0, length = Array.getLength(dexElements); index < length; index++) {
                    Object element = Array.get(dexElements, index);
                    DexFile dexFile = (DexFile) ClassTool.getDexFile(element);

                    // Elements that carry no DexFile are skipped.
                    if (dexFile != null) {
                        Enumeration<String> entries = dexFile.entries();
                        while (entries.hasMoreElements()) {
                            String classPath = entries.nextElement();
                            //只处理plugins 包名开头的class
                            if(classPath.startsWith("com.ly.plugins")) {
                                // A class that fails to load is logged and skipped. A reflection
                                // failure in the outer try ends the scan and returns what was
                                // found up to that point.
                                try {
                                    Class<BaseSdk> taskBase = BaseSdk.class;
                                    Class<?> taskClass = classLoader.loadClass(classPath);
                                    if (taskBase.isAssignableFrom(taskClass) && BaseSdk.class != taskClass) {
                                        // The unchecked cast holds because of the isAssignableFrom
                                        // check above.
                                        sdkClassList.add(((Class<BaseSdk>) taskClass));
                                    }
                                } catch (Exception e) {
                                    Logger.i(e);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.i(e);
        }
        return sdkClassList;
    }

    public void preInitSdk() {
        // The flag is set before scanning, so a scan that finds nothing or fails is not repeated.
        if (isPreInit) {
            return;
        }
        isPreInit = true;
        // Uses the singleton's class loader, not the sdkManager field.
        List<Class<BaseSdk>> sdkClassList = initSdkClassList(SdkManager.getInstance().getAppClassLoader());
        preInitSdk2(sdkClassList);
    }

    //初始化sdkList
    private void preInitSdk2(@NonNull List<Class<BaseSdk>> sdkClassList) {
        // Each SDK is built into local lists, which are appended to the fields only after every
        // class has been tried. Until then the permission getters see no SDKs. If an SDK's
        // constructor throws, that SDK is logged and left out. If only preInit throws, its proxy
        // and plugins stay in the lists, because they were added before.
        Context context = SdkManager.getInstance().getApplication();

        List<SdkProxy> sdkList = new ArrayList<>();
        List<BasePluginProxy> pluginList = new ArrayList<>();
        for (Class<BaseSdk> sdkClass : sdkClassList) {
            try {
                //BaseSdk实例
                BaseSdk sdk = sdkClass.newInstance();
                //SdkProxy实例
                SdkProxy sdkProxy = new SdkProxy(sdkManager, this, sdk);

                sdkList.add(sdkProxy);
                //添加的所有BasePluginProxy
                for (BasePluginProxy plugin : sdkProxy.getPluginList()) {
                    pluginList.add(plugin);
                    //交给对应的BasePluginService
                    for (BasePluginService pluginService : pluginServiceList) {
                        // Every plugin is passed to addPlugin of all seven services, so whether a
                        // plugin is taken is up to each service.
                        pluginService.addPlugin(plugin);
                    }
                }
                //预初始化
                sdkProxy.preInit(context, null);
            } catch (Exception e) {
                Logger.i(e);
            }
        }
        // All discovered classes are kept, including those whose instantiation failed.
        this.sdkClassList.addAll(sdkClassList);
        this.sdkList.addAll(sdkList);
        this.pluginList.addAll(pluginList);
    }

    /**
     * 初始化权限
     * @param isFirstInit 是否第一次初始化
     * @param autoRequestPermission 1自动请求权限
     */
    public void initPermission(boolean isFirstInit, int autoRequestPermission) {
        if(isRequestPermissionFinish) {
            return;
        }
        // Drops any pending retry or poll, so repeated calls do not stack duplicate messages.
        handler.removeMessages(HandlerId_initPermission);
        handler.removeMessages(HandlerId_checkPermission);

        Context context = SdkManager.getInstance().getMainOrCurrentActivityOrApplication();
        // A request needs an activity: without one, try again until one is there
        if (context == null || (autoRequestPermission == 1 && !(context instanceof Activity))) {
            // Retries every 100 ms with the same arg1. For example, with no activity for 2 s that
            // is about 20 retries, while the first call's 10-second finish message still fires.
            Message msg = new Message();
            msg.what = HandlerId_initPermission;
            msg.arg1 = autoRequestPermission;
            handler.sendMessageDelayed(msg, 100);
            // Only the first call queues the timeout. When an activity is found, the else branch
            // queues another one; extra finish messages do nothing because of the guard in
            // onRequestPermissionFinish.
            if (isFirstInit) {
                //10秒钟后 完成权限申请
                handler.sendEmptyMessageDelayed(HandlerId_permissionFinish, 10000);
            }
        } else {
            //1算自动请求权限
            if(autoRequestPermission == 1) {
                //请求权限
                requestPermission(context);
            }
            //开始检测权限
            handler.sendEmptyMessageDelayed(HandlerId_checkPermission, 1);
            //10秒钟后 完成权限申请
            handler.sendEmptyMessageDelayed(HandlerId_permissionFinish, 10000);
        }
    }

    /**
     * 必须权限列表
     */
    @NonNull
    private Set<String> getSdkNecessaryPermissionList() {
        // The LinkedHashSet removes duplicates across SDKs while keeping their order. SDKs that
        // return null are skipped, and the set is empty when no SDK is loaded.
        Set<String> permissionList = new LinkedHashSet<>();
        for (SdkProxy sdk : sdkList)  {
            List<String> sdkPermissionList = sdk.getNecessaryPermissionList();
            if (sdkPermissionList != null) {
                permissionList.addAll(sdkPermissionList);
            }
        }
        return permissionList;
    }

    /**
     * 可选的权限列表
     */
    @NonNull
    private Set<String> getSdkOptionalPermissionList() {
        Set<String> permissionList = new LinkedHashSet<>();
        for (SdkProxy sdk : sdkList) {
            List<String> sdkPermissionList = sdk.getOptionalPermissionList();
            if (sdkPermissionList != null) {
                permissionList.addAll(sdkPermissionList);
            }
        }
        return permissionList;
    }

    private final SdkSystem sdkSystem;

   /**
     * 请求权限
     */
    public void requestPermission(Context context) {
        // context must be an Activity because of the cast below; initPermission only calls this
        // when that holds.
        if(requestPermissionNum > 0) {
            return;
        }
        requestPermissionNum++;

        Set<String> requestPermissionList = new LinkedHashSet<>();
        // READ_PHONE_STATE is always requested first, followed by the SDKs' necessary and then
        // optional permissions.
        requestPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        //sdk 必须权限
        requestPermissionList.addAll(getSdkNecessaryPermissionList());
        //sdk 可选权限
        requestPermissionList.addAll(getSdkOptionalPermissionList());
        //不读取WifiState
        if(!sdkSystem.getPropertyBoolean("APP_enableWifiState", true)) {
            // APP_enableWifiState and APP_enableLocation default to true; a value of "0" or
            // "false" removes the matching permissions.
            requestPermissionList.remove(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if(!sdkSystem.getPropertyBoolean("APP_enableLocation", true)) {
            requestPermissionList.remove(Manifest.permission.ACCESS_FINE_LOCATION);
            requestPermissionList.remove(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!requestPermissionList.isEmpty()) {
            //请求权限
            String[] permissions = new String[requestPermissionList.size()];
            requestPermissionList.toArray(permissions);
            // Request code 9000 is what onRequestPermissionsResult uses to treat the dialog as
            // answered.
            ActivityCompat.requestPermissions((Activity) context, permissions, 9000);
        } else {
            onRequestPermissionFinish();
        }
    }

    /**
     * 检查权限请求是否全部完成
     */
    private void checkPermission() {
        // Only SDKs whose init status is 0 are checked. The first one failing either check stops
        // the loop and schedules another poll in 1000 ms. With no SDKs loaded, the flow finishes
        // on the first poll.
        handler.removeMessages(HandlerId_checkPermission);

        boolean isAllPermissionSuccess = true;
        for (SdkProxy sdk : sdkList)  {
            if (sdk.getInitStatus() == 0 && (!sdk.checkNecessaryPermission()
                    || !sdk.checkOptionalPermission())) {
                isAllPermissionSuccess = false;
                break;
            }
        }
        if (isAllPermissionSuccess) {
            onRequestPermissionFinish();
        } else {
            handler.sendEmptyMessageDelayed(HandlerId_checkPermission, 1000);
        }
    }

    //权限请求完成回调函数
    public void onRequestPermissionFinish() {
        if(isRequestPermissionFinish) {
            return;
        }
        // Set before anything else, so the native callback below runs at most once.
        isRequestPermissionFinish = true;

        // Clears all three message kinds, so no later retry, poll or timeout runs after finishing.
        handler.removeMessages(HandlerId_initPermission);
        handler.removeMessages(HandlerId_checkPermission);
        handler.removeMessages(HandlerId_permissionFinish);

        //通知C++层
        JSystem.nativeOnInitPermissionFinish();
    }

    //Activity onRequestPermissionsResult回调
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any answer to the dialog finishes the flow, whatever was granted. Other request codes
        // just trigger a fresh check.
        if(requestCode == 9000) {
            onRequestPermissionFinish();
        } else {
            checkPermission();
        }
    }

    //Activity前台回调
    public void onBecameForeground() {

    }

    //Activity后台回调
    public void onBecameBackground() {

    }
}
