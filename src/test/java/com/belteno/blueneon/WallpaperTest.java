/*
 * Opens the wallpaper picker and checks its four-page ViewPager. The set button applies the
 * current page's full image, a recreated activity still shows a preview, and flings past either
 * end wrap round. Pixel colours at (5, 5) are compared with each image's expected colour.
 */
package com.belteno.blueneon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	private ActivityController<wallpaper> controller;
	private wallpaper activity;
	private ViewPager pager;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(wallpaper.class).setup();
		activity = controller.get();
		pager = activity.findViewById(R.id.pager);
	}

	@After
	public void tearDown() {
		controller.pause();
	}

	/** Drags across the pager, 300 px in 50 ms, starting at fromX. */
	private void fling(float fromX, float toX) {
		// All three events share one down time, so the pager reads them as one gesture moving at
		// 6000 px/s.
		long start = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 25, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, toX, 100, 0));
		// Idling lets the pager settle before getCurrentItem is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setButtonAppliesTheFullImageOfTheChosenPage() {
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		activity.findViewById(R.id.btn_setwallpaper).performClick();

		// The shadow keeps the bitmap set for the system wallpaper, which must be page 2's full
		// image.
		int colour = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5);
		assertEquals(Color.rgb(0x32, 0xA0, 0x50), colour);
		assertEquals("Your wallpaper has been applied!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecreatedPickerStillShowsItsPreview() {
		controller.recreate();
		pager = controller.get().findViewById(R.id.pager);
		View preview = pager.getChildAt(0);
		// Descends through first children until it reaches the ImageView that holds the preview.
		while (!(preview instanceof ImageView))
			preview = ((ViewGroup) preview).getChildAt(0);
		assertEquals(Color.rgb(0x1E, 0x50, 0xC8), ((BitmapDrawable) ((ImageView) preview).getDrawable()).getBitmap().getPixel(5, 5));
	}

	@Test
	public void flingPastEitherEndWrapsRound() {
		// Dragging right from page 0 wraps to the last page, index 3, and dragging left from there
		// wraps back to 0.
		fling(50, 350);
		assertEquals(3, pager.getCurrentItem());
		fling(350, 50);
		assertEquals(0, pager.getCurrentItem());
	}
}
