/*
 * Checks that ObserverManager delivers setData to observers matched through the third argument.
 * The test expects reward_video_7 to reach only the reward observer and splash_3 to reach only the
 * splash observer. It also expects a removed observer to receive nothing more.
 */
package com.bravavik.android.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** ObserverManager. */
@RunWith(RobolectricTestRunner.class)
public class ObserverManagerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void dataReachesTheObserversWhoseKeyItsSourceHoldsUntilRemoved() {
        ObserverManager<String> manager = ObserverManager.getInstance();
        // The manager is a singleton shared across tests, so its observers are cleared before and
        // after this test.
        manager.clearObservers();
        List<String> seen = new ArrayList<>();
        DataObserver reward = (key, value) -> seen.add("reward " + key + "=" + value);
        manager.addObserver("reward", reward);
        manager.addObserver("splash", (key, value) -> seen.add("splash " + key + "=" + value));

        manager.setData("state", "closed", "reward_video_7");
        manager.removeObserver("reward", reward);
        // After removal the reward observer sees nothing, and the splash observer ignores
        // reward_video_7, so "shown" never appears in the list.
        manager.setData("state", "shown", "reward_video_7");
        manager.setData("state", "skipped", "splash_3");
        assertEquals(List.of("reward state=closed", "splash state=skipped"), seen);
        manager.clearObservers();
    }
}
