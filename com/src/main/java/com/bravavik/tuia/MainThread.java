/*
 * Schedules work on the main looper. run executes inline when the caller is already on the main
 * thread and otherwise posts, while post and postDelayed always queue behind pending messages.
 */
package com.bravavik.tuia;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
    private static Thread mainThread= Looper.getMainLooper().getThread();
    private static Handler mainHandler=new Handler(Looper.getMainLooper());

    public static Handler getHandler(){
        return mainHandler;
    }

    public static void run(Runnable runnable){
        if(Thread.currentThread()!=mainThread){
            mainHandler.post(runnable);
        }else{
            runnable.run();
        }
    }

    public static void post(Runnable runnable){
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable r,long delayMillis){
        mainHandler.postDelayed(r,delayMillis);
    }
}
