/*
 * Inflates each layout id listed as a field of R.layout into a new FrameLayout inside a set-up
 * plain Activity, so the program's custom views are constructed as well. Failures are collected,
 * not thrown, so one run lists every broken layout by field name and error, and the test fails
 * once with that whole list.
 */
package com.cyvolio.appmarket.res;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import com.cyvolio.appmarket.R;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout inflates in a screen, custom views of the program included. */
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            try {
                View v = inflater.inflate(f.getInt(null), new FrameLayout(activity), true);
                assertTrue(v != null);
            } catch (Exception | Error e) {
                failed.add(f.getName() + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
