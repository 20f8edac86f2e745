package com.evdarel.Photo;

import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import b.k.a.d_2;
import b.r.a.b_2;

import com.crashlytics.android.Crashlytics;
import com.triz.vidhyadeepcampus.R;

import d.a.a.a.c_2;

public class ImageGalleryFragment extends d_2 {
    /**
     * The start page and the whole image list travel as fragment arguments so they survive
     * recreation.
     */
    public static ImageGalleryFragment newInstance(int initialPos, ArrayList<PhotoItem> images) {
        final ImageGalleryFragment ret = new ImageGalleryFragment();
        final Bundle args = new Bundle();
        args.putInt("initial_pos", initialPos);
        args.putParcelableArrayList("images", images);
        ret.m(args);

        return ret;
    }


    @Override
    public View a
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        c_2.a(d(), new Crashlytics());

        View v = inflater.inflate(R.layout.fragment_gallery_view_pager, container,false);

        return v;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        int position = i().getInt("initial_pos");
        ArrayList<PhotoItem> images = i().getParcelableArrayList("images");

        ImagePagerAdapter adapter = new ImagePagerAdapter(j(), images);

        b_2 viewPager = (b_2) view.findViewById(R.id.animal_view_pager);
        viewPager.setAdapter(adapter);
        // Selects the page given by initial_pos; the list must already hold that index.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Called on create, before the shared element transition below is set.
        a0();

        // Transitions need API 21, so older devices get none.
        if (Build.VERSION.SDK_INT >= 21) {
            Transition transition = TransitionInflater.from(d())
                    .inflateTransition(android.R.transition.move);
            a(transition);
        }
    }
}
