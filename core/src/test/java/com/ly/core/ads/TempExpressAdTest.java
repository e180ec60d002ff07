/*
 * Tests TempExpressAd, the core ad around an express adapter. The adapter renders an SDK view, and
 * the ad places it inside the view given to registerView, scaled to fit, and forwards pause,
 * resume and destroy to the adapter. Each test calls the adapter's callbacks (onRenderSuccess,
 * onRenderFail, onExposed) by hand around calls on the ad. Events writes both listener interfaces
 * into one ordered list, so a single expected list checks which events are reported, on which
 * listener and how often. setUp gives the ad a 300x250 container as the activity's content.
 */
package com.ly.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ly.sdkplugin.ads.AdError;
import com.ly.sdkplugin.ads.BaseTempExpressAdpter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TempExpressAdTest {

    /** An express adapter whose SDK view is 600x400 px; it counts the calls it gets. */
    public static class TestExpressAdpter extends BaseTempExpressAdpter {
        public View view;
        /**
         * The counters let the tests check how often the ad forwards each call to the adapter.
         */
        public int renders, pauses, resumes, destroys;

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void destroy() {
            destroys++;
        }

        @Override
        public int getAdWidth() {
            return 600;
        }

        @Override
        public int getAdHeight() {
            return 400;
        }

        @Override
        public void render(Context context) {
            renders++;
            view = new View(context);
            view.setMinimumWidth(600);
            view.setMinimumHeight(400);
        }

        @Override
        public void pause() {
            pauses++;
        }

        @Override
        public void resume() {
            resumes++;
        }
    }

    /** Records what the core ad reports to its caller. */
    static class Events implements BaseAd.AdListener, AdRenderListener {
        final List<String> list = new ArrayList<>();

        public void onShowSuccess() { list.add("show"); }
        public void onError(AdError error) { list.add("error " + error.getCode()); }
        public void onClicked() { list.add("click"); }
        public void onClosed() { list.add("close"); }
        public void onRenderSuccess() { list.add("render"); }
        public void onRenderFail(AdError err) { list.add("renderFail " + err.getCode()); }
    }

    private Activity activity;
    private FrameLayout container;
    private TestExpressAdpter adpter;
    private TempExpressAd ad;
    private Events events;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // A 300x250 container. Together with the adapter's 600x400 size, this gives the scaled
        // frame that the first test checks.
        activity.setContentView(container, new ViewGroup.LayoutParams(300, 250));
        adpter = new TestExpressAdpter();
        ad = new TempExpressAd(adpter);
        events = new Events();
        ad.adListener = events;
        ad.adRenderListener = events;
        ad.registerView(container);
    }

    @Test
    public void rendersIntoContainerScaledToFitAndReportsOnce() {
        ad.show(activity);
        // This success arrives before render is called. The parent checks below show that the ad
        // ends up holding adapter.view, not this view.
        adpter.onRenderSuccess(new View(activity));
        ad.render(activity);
        adpter.onRenderSuccess(adpter.view);
        adpter.onRenderSuccess(adpter.view);
        // Runs the work posted to the main looper, so the view placement is checked only after it.
        ShadowLooper.idleMainLooper();

        assertSame(ad.expressAdRoot, adpter.view.getParent());
        assertSame(container, ad.expressAdRoot.getParent());
        Rect shown = new Rect();
        ad.expressAdRoot.getHitRect(shown);
        // 600x400 scaled to the 300-wide container uses a factor of 0.5, giving 300x200, which
        // also fits the 250 height.
        assertEquals(new Rect(0, 0, 300, 200), shown);

        // Two exposures and two successes still give one "show" and one "render", and pause and
        // resume each reach the adapter once.
        adpter.onExposed();
        adpter.onExposed();
        ad.pause();
        ad.resume();
        assertEquals(1, adpter.pauses);
        assertEquals(1, adpter.resumes);
        assertEquals(List.of("render", "show"), events.list);

        // destroy must take the SDK view out of the ad's root, detach the container from the
        // activity, and destroy the adapter exactly once.
        ad.destroy();
        assertNull(adpter.view.getParent());
        assertNull(container.getParent());
        assertEquals(1, adpter.destroys);
    }

    @Test
    public void failureBeforeRenderIsKeptAndDestroyedAdRefuses() {
        // A failure before any render call; its code 9 is expected on both listeners.
        adpter.onRenderFail(new AdError(9, "sdk"));
        ad.destroy();
        ad.render(activity);
        ad.show(activity);
        adpter.onExposed();

        // A second ad destroyed before it ever rendered. Rendering it afterwards must report a
        // render failure instead of calling its adapter.
        TempExpressAd other = new TempExpressAd(new TestExpressAdpter());
        other.adListener = events;
        other.adRenderListener = events;
        other.destroy();
        other.render(activity);
        // Stays 0 because the only render call on ad comes after destroy.
        assertEquals(0, adpter.renders);
        assertEquals(List.of("error 9", "renderFail 9", "error 2001", "renderFail 3001"), events.list);
    }

    @Test
    public void renderOutcomeIsReportedOnce() {
        ad.render(activity);
        // A null view counts as a failed render, reported with code 2002 on both listeners.
        adpter.onRenderSuccess(null);
        // Once the outcome is reported, a later success adds nothing and a later failure reaches
        // only the ad listener. The second render does not call the adapter again.
        adpter.onRenderSuccess(adpter.view);
        adpter.onRenderFail(new AdError(9, "sdk"));
        ad.render(activity);
        assertEquals(1, adpter.renders);
        assertEquals(List.of("renderFail 2002", "error 2002", "error 9"), events.list);
    }
}
