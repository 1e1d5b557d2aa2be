/*
 * Starts MainActivity through Robolectric's full create-start-resume lifecycle and checks that
 * GetStr returns exactly "ni hao".
 */
package com.lansatix.knockblocks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsThroughTheUnityPlayerAndAnswersGetStr() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("ni hao", activity.GetStr());
    }
}
