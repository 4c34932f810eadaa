/*
 * Reads and writes the app's private SharedPreferences file named by TKSApplication.SPFILENAME,
 * picking the typed getter or setter from the runtime type of the value passed in. Each instance
 * keeps one Editor, and every method that changes data commits it synchronously right away.
 */
package com.pelrifen.ocensmartplan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrifen.ocensmartplan.TKSApplication;

import java.util.Map;

/**
 * SharedPreference封装类
 */
public class SPUtil {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * 初始化SharedPreference对象
     */
    public SPUtil() {
        // Uses the application context, so an instance can be built without an Activity.
        sharedPreferences = TKSApplication.getContext().getSharedPreferences(TKSApplication.SPFILENAME,
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Whatever context is given, the same file name and private mode are used, so both
     * constructors open the same preferences.
     */
    public SPUtil(Context context) {
        sharedPreferences = context.getSharedPreferences(TKSApplication.SPFILENAME,
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }


    /**
     * 向SharedPreference中保存数据
     *
     * @param key
     * @param values 值的类型为原始类型+String
     */
    public void put(String key, Object values) {
        // Dispatch is by the value's class. A Double or any other type is stored as its toString
        // text and must be read back with a String default. A null value reaches values.toString()
        // and throws NullPointerException.
        if (values instanceof String) {
            editor.putString(key, (String) values);
        } else if (values instanceof Integer) {
            editor.putInt(key, (Integer) values);
        } else if (values instanceof Boolean) {
            editor.putBoolean(key, (Boolean) values);
        } else if (values instanceof Float) {
            editor.putFloat(key, (Float) values);
        } else if (values instanceof Long) {
            editor.putLong(key, (Long) values);
        } else {
            editor.putString(key, values.toString());
        }
        // commit writes to disk before returning, so it blocks the calling thread, and its boolean
        // result is not checked.
        editor.commit();
    }

    /**
     * 通过key获取Value
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public Object getSharedPreference(String key, Object defaultValue) {
        // The default's type picks the getter, so it must match the stored type. Reading a key
        // saved as an Integer with a String default throws ClassCastException.
        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);

        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);

        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);

        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);

        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);

        }
        // A null default, or a default of a type not listed, reads the key as a String with null
        // as the fallback.
        return sharedPreferences.getString(key, null);
    }

    /**
     * 通过key删除值
     * @param key
     */
    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清空SharedPreference中的所有内容
     */
    public void clear() {
        // Removes every key in this file, including the "language" setting that OKHttpService
        // reads.
        editor.clear();
        editor.commit();
    }

    /**
     * 判断SharedPreference中是否存在此key
     */
    public Boolean contain(String key) {
        return sharedPreferences.contains(key);
    }

    /**
     * 获取SharedPreference中的所有内容
     */
    public Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }
}
