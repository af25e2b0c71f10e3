/*
 * Checks under Robolectric that the splash screen waits about two seconds, then starts
 * HomeActivity and finishes. It also checks that the home screen shows its title, the settings
 * label and twelve grid cells.
 */
package cn.com.galvevio.astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.galvevio.astro.ui.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashOpensHomeAfterTwoSecondsAndFinishes() {
		ActivityController<SinaAstroActivity> splash = Robolectric.buildActivity(SinaAstroActivity.class).setup();
		// The main looper's clock is advanced by hand. At 1.9 s the splash is still open, and 200
		// ms later, at 2.1 s, it is finishing, so the delay falls between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(splash.get().isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.get().isFinishing());
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

		// The recorded intent is replayed into a new HomeActivity, because Robolectric records the
		// start without launching it.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertEquals("星座运势", ((TextView) home.findViewById(R.id.app_title)).getText().toString());
		assertEquals("设置", ((TextView) home.findViewById(R.id.app_share_btn)).getText().toString());
		// Twelve cells, one per sign.
		assertEquals(12, ((GridView) home.findViewById(R.id.home_gridview)).getAdapter().getCount());
	}
}
