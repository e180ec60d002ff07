/*
 * Tests JSystem.preInit and JSystem.init against a faked device. The @Before step sets an Android
 * ID, IMEI and IMSI in Robolectric's shadows. Each test then starts the SDK and checks what
 * reached SdkSystem and the engine's property map. Both calls return null at once and do their
 * work only after the main looper is idled, some of it later still, which TestSdk.await polls for.
 * init's flags gate what is collected: the first allows the phone ids, the third the Android ID,
 * and the phone ids also need READ_PHONE_STATE.
 */
package com.ly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ly.core.jni.JSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;
import java.util.Map;

import stubs.engine.ShadowJSystem;

/** The engine's start calls: JSystem.preInit and JSystem.init. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, String> engine = ShadowJSystem.properties;
    private ShadowTelephonyManager phone;

    @Before
    public void device() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setImei("860000000000001");
        phone.setSubscriberId("460001234567890");
    }

    @Test
    public void preInitHandsIdsAndAppInfoToTheEngine() throws Exception {
        // The shadow's own PackageInfo is edited in place, so the SDK reads this version name and
        // code.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "1.2.3";
        info.versionCode = 7;
        // Robolectric's default manifest has no label; AppInfoUtil reads the label's resource
        info.applicationInfo.labelRes = android.R.string.ok;
        // a vivo phone whose id provider serves the OAID
        ShadowBuild.setManufacturer("vivo");
        // With this manufacturer and this property set, the SDK is expected to read the OAID from
        // the "value" column of this provider's cursor, giving "oaid-1".
        ShadowSystemProperties.override("persist.sys.identifierid.supported", "1");
        RoboCursor vivoIds = new RoboCursor();
        vivoIds.setColumnNames(Collections.singletonList("value"));
        vivoIds.setResults(new Object[][]{{"oaid-1"}});
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), vivoIds);
        SdkSystem system = TestSdk.start().getSystem();

        // Nothing reaches the engine before the main looper runs. The identifier event comes later
        // still, hence the wait after idling.
        assertNull(JSystem.preInit());
        assertTrue(ShadowJSystem.events.toString(), ShadowJSystem.events.isEmpty());
        ShadowLooper.idleMainLooper();
        TestSdk.await(() -> ShadowJSystem.events.contains("deviceIdentifierInited"));

        assertEquals("a1b2c3", system.getAndroidId());
        assertEquals("oaid-1", system.getOAID());
        assertEquals(app.getPackageName(), system.getPackageName());
        // The name comes from the labelRes set above, resolved through the app's resources.
        assertEquals(app.getString(android.R.string.ok), system.getAppName());
        assertEquals("1.2.3", system.getVersionName());
        assertEquals("7", system.getVersionCode());
        assertEquals("vivo", engine.get("manufacturer"));
        // Nothing here sets a project id, so it stays null.
        assertNull(system.getProjectId());
    }

    @Test
    public void preInitHandsTheEngineALiteralLabelAndTheVersion() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "2.0";
        info.versionCode = 9;
        // A literal label is passed on as given; the engine then gets appName, versionName and the
        // version code as the string "9".
        info.applicationInfo.nonLocalizedLabel = "Star Blaster";
        TestSdk.start();

        JSystem.preInit();
        ShadowLooper.idleMainLooper();
        TestSdk.await(() -> ShadowJSystem.events.contains("preInitFinish"));
        assertEquals("Star Blaster", engine.get("appName"));
        assertEquals("2.0", engine.get("versionName"));
        assertEquals("9", engine.get("versionCode"));
    }

    @Test
    public void initHandsPhoneIdsAndTheAliyunTokenToTheEngine() throws Exception {
        SdkSystem system = TestSdk.start().getSystem();
        // The app key is set before init; the device token then appears in the engine map later
        // and must not be empty.
        engine.put("AliyunDevice_appKey", "app-key-1");

        assertNull(JSystem.init(true, false, true));
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowJSystem.events.contains("initFinish"));
        assertEquals("a1b2c3", system.getAndroidId());
        assertEquals("860000000000001", system.getImei());
        assertEquals("460001234567890", system.getImsi());
        TestSdk.await(() -> engine.containsKey("aliyun_deviceToken"));
        assertFalse(TextUtils.isEmpty(engine.get("aliyun_deviceToken")));
    }

    @Test
    public void initWithoutAnAliyunKeyGivesAnEmptyToken() {
        TestSdk.start();
        JSystem.init(true, false, true);
        ShadowLooper.idleMainLooper();
        // Without the key, the empty token is already there after idling, with no wait.
        assertEquals("", engine.get("aliyun_deviceToken"));
    }

    @Test
    public void phoneIdsNeedTheEnginesConsentAndThePlatformsPermission() {
        // First run: consent given but the platform permission denied, so only the Android ID is
        // read.
        phone.setReadPhoneStatePermission(false);
        SdkSystem system = TestSdk.start().getSystem();
        JSystem.init(true, false, true);
        ShadowLooper.idleMainLooper();
        assertEquals("a1b2c3", system.getAndroidId());
        assertNull(system.getImei());
        assertNull(system.getImsi());

        phone.setReadPhoneStatePermission(true);
        // Each run resets the engine shadow and restarts the SDK, so one run's ids and events do
        // not carry into the next.
        ShadowJSystem.reset();
        system = TestSdk.start().getSystem();
        // Consent off with the permission granted still leaves IMEI and IMSI null, though init
        // finishes.
        JSystem.init(false, false, true);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowJSystem.events.contains("initFinish"));
        assertNull(system.getImei());
        assertNull(system.getImsi());

        ShadowJSystem.reset();
        system = TestSdk.start().getSystem();
        // Third flag off: no Android ID, while the phone ids are read.
        JSystem.init(true, false, false);
        ShadowLooper.idleMainLooper();
        assertNull(system.getAndroidId());
        assertEquals("860000000000001", system.getImei());
    }
}
