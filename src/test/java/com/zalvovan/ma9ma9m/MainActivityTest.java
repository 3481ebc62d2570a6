package com.zalvovan.ma9ma9m;

import static org.junit.Assert.assertEquals;

import com.zalvovan.core.ConfigurationImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("ma9ma9m", ConfigurationImpl.getInstance().getGameCode());
    }
}
