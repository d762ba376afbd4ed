/*
 * Checks that SPUtils reads and edits the same SharedPreferences file that Context returns by
 * name. Values written straight to the file are read back through SPUtils. Missing keys fall back
 * to an empty string, a given default or false. Removals and clearing made through SPUtils must
 * show up in the file itself.
 */
package melteria.merchant.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import melteria.merchant.com.utils.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    @Test
    public void readsRemovesAndClearsThePreferencesFile() throws Exception {
        // App's start has made the instance already, on another file.
        Field field = SPUtils.class.getDeclaredField("mSPUtils");
        field.setAccessible(true);
        // Clearing the static instance makes getInstance build a new one bound to settings instead
        // of returning the one App made.
        field.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences file = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are in place before SPUtils is created.
        file.edit().putString("token", "abc").putBoolean("sound", true).commit();
        SPUtils sp = SPUtils.getInstance(context, "settings");

        assertEquals("abc", sp.getString("token"));
        assertEquals("", sp.getString("missing"));
        assertEquals("fallback", sp.getString("missing", "fallback"));
        assertTrue(sp.getBoolean("sound"));
        assertFalse(sp.getBoolean("missing"));
        assertTrue(sp.contains("token"));

        sp.remove("token");
        // The check is on the file and not on sp, so the removal must reach the underlying
        // preferences.
        assertFalse(file.contains("token"));
        assertTrue(sp.contains("sound"));
        sp.clear();
        assertFalse(file.contains("sound"));
    }
}
