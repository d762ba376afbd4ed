/*
 * Wraps one SharedPreferences file, opened in private mode, behind a lazily created singleton with
 * typed getters and synchronous removal and clearing.
 */
package melteria.merchant.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private SharedPreferences sp;

    private static SPUtils mSPUtils; //为了防止多次反复创建SPUtils，这里使用了单例模式

    private static String mFileName;

    private SPUtils (Context context, String fileName) { //外部无法创建，需要通过getInstance方法获得单例的SPUtils对象

        mFileName = fileName;

        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE); //Context的方法，获取SharedPreferences
    }

    /**
     * The instance is created under a double check on the first call, which alone fixes the file
     * name; every later call returns that same instance whatever fileName it passes.
     */
    public static SPUtils getInstance(Context context, String fileName) {
        if (mSPUtils == null) {
            synchronized (SPUtils.class) {
                if (mSPUtils == null) {
                    mSPUtils = new SPUtils(context.getApplicationContext(), fileName);
                }
            }
        }

        return mSPUtils;
    }

    public Boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    /**
     * Missing keys yield an empty string.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public void remove(String key) {
        // commit writes synchronously on the calling thread, and its success result is discarded.
        sp.edit().remove(key).commit();
    }

    //清除所有数据
    public void clear() {
        sp.edit().clear().commit();
    }
}
