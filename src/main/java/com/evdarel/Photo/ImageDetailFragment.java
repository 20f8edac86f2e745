/*
 * Shows one full-size photo in a PhotoView and animates it in with a shared-element move
 * transition. newInstance stores the PhotoItem and transition name as arguments. onCreate
 * postpones the enter transition. onViewCreated tags the view with the transition name and has
 * Glide load the photo as a bitmap, starting the postponed transition once the bitmap or the error
 * image is ready.
 */
package com.evdarel.Photo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;

import com.crashlytics.android.Crashlytics;
import com.triz.vidhyadeepcampus.R;

import io.fabric.sdk.android.Fabric;

public class ImageDetailFragment extends Fragment {
    /**
     * Arguments survive the framework recreating the fragment, which constructor fields would not.
     * The keys written here must match the ones read in onViewCreated.
     */
    public static ImageDetailFragment newInstance(PhotoItem item, String transitionName) {
        final ImageDetailFragment ret = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putParcelable("image_item", item);
        args.putString("transition_name", transitionName);
        ret.setArguments(args);

        return ret;
    }


    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Fabric.with(getActivity(), new Crashlytics());

        View v = inflater.inflate(R.layout.fragment_image_detail, container,
                false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the arguments set by newInstance. If the fragment is built without them,
        // getArguments returns null and this line throws.
        PhotoItem item = (PhotoItem)getArguments().getParcelable("image_item");
        String transitionName = getArguments().getString("transition_name");

        final PhotoView photoView = (PhotoView) view.findViewById(R.id.detail_image);

        // setTransitionName exists only from API 21, so older devices get no shared-element name.
        if (Build.VERSION.SDK_INT >= 21) {
            photoView.setTransitionName(transitionName);
        }



        // asBitmap makes Glide hand a decoded Bitmap to the target, so it can be set directly on
        // the PhotoView.
        RequestBuilder<Bitmap> requestCreator = Glide.with(getActivity()).asBitmap().load(item.getPath());
        requestCreator.placeholder(R.drawable.progress_animation);
        requestCreator.error(R.drawable.error);
        requestCreator.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                // Releases the transition postponed in onCreate. Without this call or the one on
                // failure, the enter animation would keep waiting.
                ImageDetailFragment.this.startPostponedEnterTransition();
                photoView.setImageBitmap(resource);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                // The placeholder here is the progress_animation set above, shown while the photo
                // loads.
                photoView.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed load also starts the transition, so the page shows the error image.
                ImageDetailFragment.this.startPostponedEnterTransition();
                photoView.setImageDrawable(errorDrawable);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on create, before the transition below is set; the load callbacks above start it
        // once the image arrives or fails to load.
        postponeEnterTransition();

        if (Build.VERSION.SDK_INT >= 21) {
            Transition transition = TransitionInflater.from(getContext())
                    .inflateTransition(android.R.transition.move);
            // The move transition animates the shared view's position and size from where it sat
            // on the previous screen to this one.
            setSharedElementEnterTransition(transition);
        }
    }
}
