/*
 * Broadcasts a key/value pair to listeners registered under string keys. getInstance hands out one
 * shared instance that holds the latest key, value and source, while the listener map is a static
 * HashMap shared by all instances. setData stores the three fields and then notifies each listener
 * whose registration key occurs inside the source text. The map has no synchronization of its own.
 */
package com.bravavik.android.data;

import com.bravavik.android.base.util.FoxBaseCommonUtils;
import com.bravavik.android.error.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

public class ObserverManager<T>{
    public static volatile ObserverManager instance;
    /**
     * Keyed by the registration string; adding again under the same key replaces the earlier
     * observer.
     */
    public static HashMap<Object, DataObserver> observers = new HashMap<>();
    public String key;
    public T value;
    public String source;

    /**
     * 获取单例对象
     */
    public static synchronized ObserverManager getInstance() {
        if (instance == null) {
            instance = new ObserverManager();
        }
        return instance;
    }

    /**
     * 设置listener值
     */
    public void setData(String key, T value,String source) {
        this.key=key;
        this.value=value;
        this.source=source;
        notifyObservers(source);
    }

    /**
     * 注册监听者
     */
    public void addObserver(String source,DataObserver observer) {
        try {
            if (observers != null && observer != null) {
                observers.put(source, observer);
            }
        }catch (Exception e){
            ErrorReporter.report(e);
            e.printStackTrace();
        }
    }

    /**
     * 删除监听者
     */
    public void removeObserver(String key,DataObserver observer) {
        try {
            // Removal is by key alone; the observer argument only has to be non-null.
            if (observers != null && observers.size() > 0 && observers.containsKey(key)&&observer!=null) {
                observers.remove(key);
            }
        }catch (Exception e){
            ErrorReporter.report(e);
            e.printStackTrace();
        }
    }

    public void clearObservers(){
        try {
            if (observers != null ) {
                observers.clear();
            }
        }catch (Exception e){
            ErrorReporter.report(e);
            e.printStackTrace();
        }
    }

    // Notifies every observer whose registered key is contained in the given source
    public final void notifyObservers(String source) {
        try {
            if(FoxBaseCommonUtils.isEmpty(source)){
                return;
            }
            if (observers == null || observers.size() == 0){
                return;
            }

            for (Map.Entry<Object, DataObserver> entry : observers.entrySet()) {
                // Matching is by substring containment: with keys "banner" and "splash"
                // registered, source "banner_click" updates only the "banner" observer. Each call
                // passes the key and value last stored by setData.
                if (source.contains((String)entry.getKey())&& entry.getValue() != null) {
                    entry.getValue().update(key, value);
                }
            }
        }catch (Exception e){
            ErrorReporter.report(e);
            e.printStackTrace();
        }
    }
}
