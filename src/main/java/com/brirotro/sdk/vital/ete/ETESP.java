/*
 * Stores simple values in one private SharedPreferences file through a lazily created singleton.
 * init must receive a Context first; until then get returns null and put and clear do nothing.
 * ETEManagerImpl prefixes these key constants with an account id, which keeps a separate set of
 * values for each account.
 */
package com.brirotro.sdk.vital.ete;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ETESP {
    private Context mContext;
    private static ETESP mInstance;
    public static String DEFAULT_SP_NAME = "ete_sp";
    public static String ETE_SP_MIN_HR = "ete_min_hr";
    public static String ETE_SP_maximalHr = "ETE_SP_maximalHr";
    public static String ETE_SP_maximalMET = "ETE_SP_maximalMET";
    public static String ETE_SP_meanMAD = "ETE_SP_meanMAD";
    public static String ETE_SP_maxSleepQualityIndex = "ETE_SP_maxSleepQualityIndex";

    /**
     * commit writes synchronously, unlike put, which uses apply.
     */
    public void clear() {
        if (mContext == null) {
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public void init(Context context) {
        mContext = context;
    }

    private ETESP() {
    }

    /**
     * Double-checked locking creates the instance once, under the class lock.
     */
    public static ETESP getInstance() {
        if (mInstance == null) {
            synchronized (ETESP.class) {
                if (mInstance == null) {
                    mInstance = new ETESP();
                }
            }
        }
        return mInstance;
    }

    public Object get(String key, Object defaultObject) {
        return get(DEFAULT_SP_NAME, key, defaultObject);
    }

    public void put(String key, Object object) {
        put(DEFAULT_SP_NAME, key, object);
    }

    /**
     * The runtime type of the default selects the typed getter and so fixes the returned type. A
     * null or unsupported default returns null, as does an empty name or key. A key stored with a
     * different type makes the typed getter throw ClassCastException.
     */
    public Object get(String spname, String key, Object defaultObject) {

        if (mContext == null) {
            return null;
        }

        if (TextUtils.isEmpty(spname) || TextUtils.isEmpty(key)) {
            return null;
        }

        SharedPreferences sp = mContext.getSharedPreferences(spname,
                Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    /**
     * String, Integer, Boolean, Float and Long keep their type, and any other object is stored as
     * its toString() text. A null object or an empty name or key is ignored. apply writes
     * asynchronously.
     */
    public void put(String spname, String key, Object object) {

        if (mContext == null) {
            return;
        }

        if (TextUtils.isEmpty(spname) || TextUtils.isEmpty(key) || object == null) {
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(spname,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        editor.apply();
    }

}
