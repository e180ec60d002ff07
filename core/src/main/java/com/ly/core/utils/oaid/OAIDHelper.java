/*
 * Holds the plumbing that the vendor OAID readers share. async runs a Reader on a new thread and
 * turns its outcome into one success or one failure callback. bind connects to a vendor service
 * and, once connected, sends a single Binder transaction whose reply string is the OAID. One
 * OAIDHelper object serves as both the ServiceConnection and the timeout Runnable posted to the
 * main looper. The done flag lets whichever of connection, bind failure or timeout comes first be
 * the only one to report.
 */
package com.ly.core.utils.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.ly.core.utils.OAIDUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 各厂商读取方式共用的部分: 在后台线程读取并回调结果, 查询厂商的ContentProvider,
 * 绑定厂商的服务并对其做一次Binder调用(限时)。
 */
public final class OAIDHelper implements ServiceConnection, Runnable {

    /** 厂商服务连接的最长等待 */
    static final long BIND_TIMEOUT_MS = 5000;

    /** 读取OAID的一步, 返回null即读取失败 */
    public interface Reader {
        String read() throws Exception;
    }

    /**
     * 在新线程中执行reader, 得到的id交给onReadSuccess, 为null或出错则交给onReadFailure。
     */
    public static void async(OAIDUtil.ReadCallback callback, Reader reader) {
        // The reader may block on a provider query or a Binder call, so it never runs on the
        // caller's thread. The callback is then invoked on this background thread as well.
        new Thread(() -> deliver(callback, reader), "oaid-reader").start();
    }

    private static void deliver(OAIDUtil.ReadCallback callback, Reader reader) {
        String id;
        try {
            id = reader.read();
        } catch (Throwable t) {
            // Any throwable, such as a reflection or provider error, becomes a failure whose
            // message is the throwable's toString.
            callback.onReadFailure(String.valueOf(t));
            return;
        }
        // A reader that returns null, for example when query finds no row, is reported as "no
        // oaid" instead of as a success.
        if (id == null) {
            callback.onReadFailure("no oaid");
            return;
        }
        OAIDUtil.IdInfo info = new OAIDUtil.IdInfo();
        info.isSupported = true;
        info.oaid = id;
        callback.onReadSuccess(info);
    }

    public static boolean hasPackage(Context context, String packageName) {
        try {
            // Flags 0 check only that the package exists; NameNotFoundException is the
            // not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasProvider(Context context, String authority) {
        // resolveContentProvider returns null when no installed provider has this authority.
        return context.getPackageManager().resolveContentProvider(authority, 0) != null;
    }

    /**
     * 查询uri, 返回第一行的"value"列; 没有结果时返回null。
     */
    public static String query(Context context, Uri uri, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null)) {
            // A null cursor and an empty result both mean that no id is available.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndexOrThrow throws when the row has no "value" column; under async that
            // throw becomes a failure callback.
            return cursor.getString(cursor.getColumnIndexOrThrow("value"));
        }
    }

    /**
     * 绑定intent指定的厂商服务, 连接后写入接口描述符descriptor和字符串参数args, 执行调用code,
     * 回复中的字符串即OAID。服务绑定失败或BIND_TIMEOUT_MS内未连接则读取失败。
     */
    public static void bind(Context context, Intent intent, String descriptor, int code,
                            OAIDUtil.ReadCallback callback, String... args) {
        // Uses the application context when there is one, and keeps it so that the same context
        // that binds later unbinds.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        OAIDHelper connection = new OAIDHelper(app, descriptor, code, args, callback);
        // The timeout is posted before bindService, so a connection that never arrives still ends
        // in a failure after BIND_TIMEOUT_MS (5000 ms).
        connection.handler.postDelayed(connection, BIND_TIMEOUT_MS);
        boolean bound;
        try {
            // If bindService throws, for example a SecurityException, this is handled the same way
            // as a false return.
            bound = app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable t) {
            bound = false;
        }
        if (!bound) {
            // finish cancels the timeout and reports the failure. If the timeout already fired,
            // done is already set and nothing is reported twice.
            connection.finish("bind service failed: " + intent);
        }
    }

    private final Context context;
    private final String descriptor;
    private final int code;
    private final String[] args;
    private final OAIDUtil.ReadCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first of connection, bind failure or timeout; events that arrive later are
     * ignored.
     */
    private final AtomicBoolean done = new AtomicBoolean();

    private OAIDHelper(Context context, String descriptor, int code, String[] args, OAIDUtil.ReadCallback callback) {
        this.context = context;
        this.descriptor = descriptor;
        this.code = code;
        this.args = args;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder service) {
        // A connection that arrives after a timeout or bind failure has already reported is
        // dropped here without any transaction.
        if (!done.compareAndSet(false, true)) {
            return;
        }
        // Cancels the pending timeout so that it cannot report a failure after this success path
        // has started.
        handler.removeCallbacks(this);
        async(callback, () -> {
            try {
                return service == null ? null : transact(service);
            } finally {
                // Unbinding in finally releases the service whether the transaction returned an
                // id, returned null or threw.
                unbind();
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /** 超时 */
    @Override
    public void run() {
        finish("bind service timeout");
    }

    private void finish(String msg) {
        if (done.compareAndSet(false, true)) {
            handler.removeCallbacks(this);
            unbind();
            callback.onReadFailure(msg);
        }
    }

    private String transact(IBinder service) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token must match the descriptor the service checks. The string
            // arguments follow in order; for example, Oppo passes the package name, the signature
            // hash and "OUID".
            data.writeInterfaceToken(descriptor);
            for (String arg : args) {
                data.writeString(arg);
            }
            service.transact(code, data, reply, 0);
            // Rethrows any exception the service wrote into the reply before the string is read,
            // so service errors become failure callbacks.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels are returned to the pool on every path.
            reply.recycle();
            data.recycle();
        }
    }

    private void unbind() {
        try {
            // Unbinding when nothing is bound throws, as happens after a failed bindService; that
            // exception is ignored.
            context.unbindService(this);
        } catch (Throwable ignored) {
        }
    }
}
