/*
 * Feeds the gallery pager one ImageDetailFragment per PhotoItem, using each item's title as its
 * shared-element transition name. FragmentStatePagerAdapter saves and destroys pages that move off
 * screen, then rebuilds them through getItem.
 */
package com.evdarel.Photo;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<PhotoItem> items;

    public ImagePagerAdapter(FragmentManager fm, ArrayList<PhotoItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        PhotoItem item = items.get(position);
        // The title becomes the transition name, so two items with the same title share one name.
        return  ImageDetailFragment.newInstance(item, item.getTitle());
    }
}
