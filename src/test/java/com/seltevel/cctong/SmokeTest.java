package com.seltevel.cctong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resources() {
        assertEquals("cctong", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        android.support.v4.app.FragmentActivity a = org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        new android.support.v7.widget.RecyclerView(a);
    }
}
