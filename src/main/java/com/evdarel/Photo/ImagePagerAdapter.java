package com.evdarel.Photo;

import java.util.ArrayList;

import b.k.a.d_2;
import b.k.a.i;
import b.k.a.n;

public class ImagePagerAdapter extends n {
    private ArrayList<PhotoItem> items;

    public ImagePagerAdapter(i fm, ArrayList<PhotoItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public d_2 b(int position) {
        // Each page gets a new detail fragment whose transition name is the item's title.
        PhotoItem item = items.get(position);
        return  ImageDetailFragment.newInstance(item, item.getTitle());
    }
}
