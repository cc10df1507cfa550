package com.dalmeria.i.a;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        Host.storage(1L << 30);
    }

    @Test
    public void startShowsGameNameAndVersionSize() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        TextView name = ReflectionHelpers.getField(activity, "mGameNameTV");
        TextView versionSize = ReflectionHelpers.getField(activity, "mVersionSizeTV");
        assertEquals("My Application", name.getText().toString());
        assertEquals("1.0 / 25.1M", versionSize.getText().toString());
    }
}
