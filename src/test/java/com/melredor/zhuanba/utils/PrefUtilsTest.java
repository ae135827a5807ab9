/*
 * Writes settings through one typed setter and reads them back through the others on the
 * application context.
 */
package com.melredor.zhuanba.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings are kept as text, so a value written by one getter's kind reads back through the others. */
@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesReadBackWhateverKindWroteThem() {
        PrefUtils.putInt(context, "uer_login_flaSg", 1);
        assertEquals(1, PrefUtils.getInt(context, "uer_login_flaSg", 0));
        assertEquals("1", PrefUtils.getString(context, "uer_login_flaSg"));
        // Written as the int 1, the value reads as true through the boolean getter.
        assertTrue(PrefUtils.getBoolean(context, "uer_login_flaSg", false));

        PrefUtils.putBoolean(context, "qmm_i_is_test", false);
        assertFalse(PrefUtils.getBoolean(context, "qmm_i_is_test", true));
        PrefUtils.putString(context, "qmm_i_port", "无");
        // Text that is not a number falls back to the given default 80.
        assertEquals(80, PrefUtils.getInt(context, "qmm_i_port", 80));
        assertEquals(7, PrefUtils.getInt(context, "never_written", 7));
        // A key never written reads as the default for ints and as an empty string for text.
        assertEquals("", PrefUtils.getString(context, "never_written"));
    }
}
