/*
 * Full-screen wallpaper chooser: a ViewPager shows the preview fragments from TestFragmentAdapter
 * under a circle indicator, onPageSelected records the current index, and the button applies the
 * full-size drawable at that index as the system wallpaper. A fling past the last page wraps to
 * the first, and a fling back from the first page wraps to the last. The wallpapers array must
 * list the same images in the same order as the adapter's preview array, because one index selects
 * both.
 */
package com.belteno.blueneon;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.io.InputStream;

public class wallpaper extends FragmentActivity {
	
	TestFragmentAdapter mAdapter;
	ViewPager mPager;
	CirclePageIndicator mIndicator;
	/**
	 * Index of the page in view, kept current by onPageSelected; it starts at 0 to match the
	 * pager's first page.
	 */
	int selected_wallp_position = 0;
    /**
     * Full-size versions of the adapter's previews, four entries to match its count.
     */
    int wallpapers[]={ 
    	R.drawable.default_wallpaper_1, 
    	R.drawable.default_wallpaper_2, 
    	R.drawable.default_wallpaper_3,
		R.drawable.wall0
    };
    View.OnTouchListener gestureListener;
    
	private void selectWallpaper(final int wallId) {
		// wallId must be a valid index into wallpapers. On IOException there is only a log
		// line and no toast. The stream is closed either way.
		try (InputStream wallpaperStream = getResources().openRawResource(wallpapers[wallId])) {
			setWallpaper(wallpaperStream);
			
			Toast.makeText(getBaseContext(), "Your wallpaper has been applied!",
					Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Log.e("Paperless System", "Failed to set wallpaper: " + e);
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wallpaper_chooser);
        
        mAdapter = new TestFragmentAdapter(getSupportFragmentManager());
        
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        
        mIndicator = findViewById(R.id.indicator);
        // Once setViewPager is called, the indicator receives the pager's page changes, which is
        // why the page listener below is set on the indicator.
        mIndicator.setViewPager(mPager);
                 
        // gestureDetector is assigned further down in this method; touches arrive only after
        // onCreate returns, so the field is set by then. Returning the detector's result lets a
        // wrapping fling consume the event.
        mPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			    v.performClick();
			    return gestureDetector.onTouchEvent(event);
			}});
               
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int state) {}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				selected_wallp_position = position;
			}
        	
        });
        
        Button btnGo = findViewById(R.id.btn_setwallpaper);
        btnGo.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
        	   selectWallpaper(selected_wallp_position);
           }
        });
        
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			    v.performClick();
			    return gestureDetector.onTouchEvent(event);
			}};
        
      }

   
    class MyGestureDetector extends SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
               // A fling that drifts more than 250 px vertically is ignored. For example, on the
               // last page a right-to-left fling 150 px long at 300 px/s passes both limits and
               // jumps to page 0.
               if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                   return false;
                // right to left swipe
               if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	   if (selected_wallp_position==mAdapter.getCount()-1){
            		   mPager.setCurrentItem(0);
            		   return true;
            	   }
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
             	  // A left-to-right fling on the first page jumps to the last page; on other pages
             	  // the method returns false and the pager's own swipe handles it.
             	  if (selected_wallp_position==0){
             		   mPager.setCurrentItem(mAdapter.getCount()-1);
             		   return true;
             	   }
            }
       } catch (Exception e) {
       }
       // Reached for a fling that does not wrap or after any exception above, which leaves the
       // gesture to the pager.
       return false;}}

    private GestureDetector gestureDetector;
    /**
     * These thresholds are raw pixels, not dp, so the same swipe covers a different share of the
     * screen on screens of different density.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
}
