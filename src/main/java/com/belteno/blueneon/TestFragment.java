package com.belteno.blueneon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

/**
 * Shows a single wallpaper preview.
 */
public final class TestFragment extends Fragment {

	private static final String ARG_WALLPAPER = "wallpaper";

	/**
	 * Drawable resource id to show. newInstance puts it into the arguments Bundle, which the system
	 * keeps when it recreates the fragment, and onCreateView reads it from there.
	 */
	private int wallpaper;

	/**
	 * @return A new instance of TestFragment.
	 */
	public static TestFragment newInstance(int wallpaper) {
		TestFragment fragment = new TestFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_WALLPAPER, wallpaper);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Empty constructor, required as per Fragment docs
	 */
	public TestFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Create a padding as a dp to pixel conversion
		float scale = getResources().getDisplayMetrics().density;
		// Converts 20 dp to pixels, rounded to the nearest pixel. At density 1.5 that is 30.5,
		// giving 30 px.
		int padding_in_px = (int) (20 * scale + 0.5f);

		// Create an ImageView for the wallpapers
		ImageView iv = new ImageView(getActivity());
		// Half the padding goes on each side, 10 dp left and right, with none at top or bottom.
		iv.setPadding(padding_in_px / 2, 0, padding_in_px / 2, 0);
		iv.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// FIT_XY stretches the image to fill the view and does not keep its aspect ratio.
		iv.setScaleType(ScaleType.FIT_XY);
		wallpaper = getArguments().getInt(ARG_WALLPAPER);
		iv.setImageResource(wallpaper);

		// Adding everything of to the ViewPager
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.TOP);
		layout.addView(iv);

		return layout;
	}
}
