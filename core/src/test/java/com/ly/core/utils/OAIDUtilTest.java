/*
 * Tests OAIDUtil.readOAID against fake id sources. These are a content provider set up by
 * vivoPhone, and bound services built by vendorService that answer one Binder transaction. Each
 * test sets the manufacturer through ShadowBuild and installs only the source it expects to be
 * read. readOAID reports through a callback, so read collects the result in a blocking queue while
 * idling the main looper. resetCache clears OAIDUtil's static cache fields before each test so
 * that no test sees another test's result.
 */
package com.ly.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OAIDUtilTest {

    /** vivo's id provider as the phone has it: one row with a "value" column, none while value is null. */
    public static class VivoIdProvider extends ContentProvider {
        /**
         * Static so that the test and the provider instance Robolectric creates share them.
         * queries counts how often the reader really asked the provider.
         */
        static String value;
        static int queries;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            queries++;
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            // With no value the cursor has no rows, which the last test expects to end in the
            // failure "no oaid".
            if (value != null) {
                cursor.addRow(new Object[]{value});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void resetCache() throws Exception {
        // OAIDUtil keeps its reader and the IdInfo it read in static fields. Clearing both by
        // reflection makes every test read afresh.
        for (String name : new String[]{"oaidReader", "idInfo"}) {
            Field field = OAIDUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        VivoIdProvider.queries = 0;
    }

    private void vivoPhone(String id) {
        ShadowBuild.setManufacturer("vivo");
        ShadowSystemProperties.override("persist.sys.identifierid.supported", "1");
        // Registers the provider under this authority, so a query to that authority from the
        // reader reaches VivoIdProvider.
        Robolectric.setupContentProvider(VivoIdProvider.class, "com.vivo.vms.IdProvider");
        VivoIdProvider.value = id;
    }

    /** Installs a vendor package whose service, bound with intent, answers id to transaction code. */
    private void vendorService(Intent intent, String descriptor, int code, String id) {
        PackageInfo info = new PackageInfo();
        // The package name comes from the intent's package or, failing that, from its explicit
        // component, as the second vendorService call uses. Installing it makes the package
        // visible to the package manager.
        info.packageName = intent.getPackage() != null ? intent.getPackage() : intent.getComponent().getPackageName();
        shadowOf(context.getPackageManager()).installPackage(info);
        IBinder binder = new Binder() {
            @Override
            protected boolean onTransact(int c, Parcel data, Parcel reply, int flags) {
                // Only the given transaction code is answered; any other returns false as
                // unhandled.
                if (c != code) {
                    return false;
                }
                // enforceInterface throws a SecurityException when the caller wrote a different
                // interface token, so a reader using the wrong descriptor fails here.
                data.enforceInterface(descriptor);
                // Replies in the order a generated AIDL stub does: the no-exception marker first,
                // then the id string.
                reply.writeNoException();
                reply.writeString(id);
                return true;
            }
        };
        // Makes a bindService with an equal intent connect to binder as the component
        // info.packageName/Service.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(info.packageName, "Service"), binder);
    }

    /** readOAID, waiting for the reader: the IdInfo it gives, or the failure message. */
    private Object read() throws InterruptedException {
        // A blocking queue because the callback may run on another thread. It receives either an
        // IdInfo or the failure message.
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        OAIDUtil.readOAID(context, new OAIDUtil.ReadCallback() {
            @Override
            public void onReadSuccess(OAIDUtil.IdInfo data) {
                result.add(data);
            }

            @Override
            public void onReadFailure(String msg) {
                result.add(msg);
            }
        });
        // Idles first so that callbacks posted to the main looper run, then waits up to 5 seconds.
        // A null poll means no callback came, which fails assertNotNull.
        shadowOf(Looper.getMainLooper()).idle();
        Object r = result.poll(5, TimeUnit.SECONDS);
        assertNotNull(r);
        return r;
    }

    @Test
    public void vivoReadsTheIdItsProviderServes() throws Exception {
        vivoPhone("vivo-oaid-1");
        OAIDUtil.IdInfo info = (OAIDUtil.IdInfo) read();
        assertTrue(info.isSupported);
        assertEquals("vivo-oaid-1", info.oaid);
    }

    @Test
    public void huaweiReadsTheIdItsServiceAnswers() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid");
        vendorService(intent, "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1, "hw-oaid-1");
        assertEquals("hw-oaid-1", ((OAIDUtil.IdInfo) read()).oaid);
    }

    @Test
    public void msaAnswersWhenTheRomsServiceIsMissing() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        Intent intent = new Intent("com.bun.msa.action.bindto.service")
                .setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
        // Only this service is installed, so the read must reach it although the manufacturer's
        // own service is absent. It answers on transaction code 3.
        vendorService(intent, "com.bun.lib.MsaIdInterface", 3, "msa-oaid-1");
        assertEquals("msa-oaid-1", ((OAIDUtil.IdInfo) read()).oaid);
    }

    @Test
    public void unsupportedDeviceIsReportedAsSuch() throws Exception {
        // A device with no source must succeed with isSupported false and a null oaid, not fail.
        OAIDUtil.IdInfo info = (OAIDUtil.IdInfo) read();
        assertFalse(info.isSupported);
        assertNull(info.oaid);
    }

    @Test
    public void failuresAreRetriedAndAnAllZeroIdIsCachedAsNull() throws Exception {
        vivoPhone(null);
        // First read: the provider returns no row, so the callback gets the failure message.
        assertEquals("no oaid", read());
        VivoIdProvider.value = "00000000-0000-0000-0000-000000000000";
        // The second read queries again because the failure was not cached. For this value the
        // test expects isSupported true with a null oaid.
        OAIDUtil.IdInfo info = (OAIDUtil.IdInfo) read();
        assertTrue(info.isSupported);
        assertNull(info.oaid);
        VivoIdProvider.value = "vivo-oaid-2";
        // The third read returns the cached null even though the provider now has an id. queries
        // stays at 2, one for each read that was not cached.
        assertNull(((OAIDUtil.IdInfo) read()).oaid);
        assertEquals(2, VivoIdProvider.queries);
    }
}
