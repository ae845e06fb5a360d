/*
 * Pager adapter that supplies one TestFragment per preview drawable, in the same order as the
 * full-size images that the wallpaper activity applies by index.
 */
package com.belteno.blueneon;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class TestFragmentAdapter extends FragmentPagerAdapter {
        
    int wallp[] = {R.drawable.default_wallpaper_1_small, R.drawable.default_wallpaper_2_small, R.drawable.default_wallpaper_3_small, R.drawable.wall0};
    
    private int mCount = wallp.length;
    
    public TestFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
    
    @Override
    public Fragment getItem(int position) {
        // The modulo keeps the index inside the array; positions run 0 to 3 for the four previews.
        return TestFragment.newInstance(wallp[position % wallp.length]);
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
