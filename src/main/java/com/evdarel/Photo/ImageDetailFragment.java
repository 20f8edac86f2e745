package com.evdarel.Photo;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.k.a.d_2;

import c.b.a.j;
import c.b.a.u.h.g_2;

import com.crashlytics.android.Crashlytics;
import com.triz.vidhyadeepcampus.R;

import d.a.a.a.c_2;

public class ImageDetailFragment extends d_2 {
    /**
     * The transition name must match the one on the source view for the shared element animation
     * to pair them.
     */
    public static ImageDetailFragment newInstance(PhotoItem item, String transitionName) {
        final ImageDetailFragment ret = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putParcelable("image_item", item);
        args.putString("transition_name", transitionName);
        ret.m(args);

        return ret;
    }


    @Override
    public View a
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        c_2.a(d(), new Crashlytics());

        View v = inflater.inflate(R.layout.fragment_image_detail, container,
                false);

        return v;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        PhotoItem item = (PhotoItem)i().getParcelable("image_item");
        String transitionName = i().getString("transition_name");

        final PhotoView photoView = (PhotoView) view.findViewById(R.id.detail_image);

        if (Build.VERSION.SDK_INT >= 21) {
            photoView.setTransitionName(transitionName);
        }



        // The image is loaded as a Bitmap so it can be set directly on the PhotoView.
        c.b.a.c_2<String> requestCreator = j.a(d()).a(item.getPath()).f();
        requestCreator.b_5(R.drawable.progress_animation);
        requestCreator.a_6(R.drawable.error);
        requestCreator.a(new g_2<Bitmap>() {
            @Override
            public void a(Bitmap resource, c.b.a.u.g.c_2<? super Bitmap> glideAnimation) {
                // Called only when the bitmap is ready, so it is placed once the image has loaded.
                ImageDetailFragment.this.c0();
                photoView.setImageBitmap(resource);
            }
        });
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Called on create, before the transition below is set; the load callback above calls c0
        // once the image arrives.
        a0();

        if (Build.VERSION.SDK_INT >= 21) {
            Transition transition = TransitionInflater.from(k())
                    .inflateTransition(android.R.transition.move);
            a(transition);
        }
    }
}
