/*
 * Hosts a ViewPager of full-size photos, one ImageDetailFragment page per PhotoItem, opened at a
 * chosen start position. The start index and the image list travel as fragment arguments from
 * newInstance to onViewCreated. onCreate postpones the enter transition and sets a shared-element
 * move.
 */
package com.evdarel.Photo;

import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.triz.vidhyadeepcampus.R;

import io.fabric.sdk.android.Fabric;

public class ImageGalleryFragment extends Fragment {
    public static ImageGalleryFragment newInstance(int initialPos, ArrayList<PhotoItem> images) {
        final ImageGalleryFragment ret = new ImageGalleryFragment();
        final Bundle args = new Bundle();
        args.putInt("initial_pos", initialPos);
        // The PhotoItem list must be Parcelable to fit in the Bundle. It is read back under the
        // same "images" key.
        args.putParcelableArrayList("images", images);
        ret.setArguments(args);

        return ret;
    }


    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Fabric.with(getActivity(), new Crashlytics());

        View v = inflater.inflate(R.layout.fragment_gallery_view_pager, container,false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int position = getArguments().getInt("initial_pos");
        ArrayList<PhotoItem> images = getArguments().getParcelableArrayList("images");

        // The child fragment manager keeps the page fragments owned by this fragment, so they go
        // away with it rather than staying in the activity's manager.
        ImagePagerAdapter adapter = new ImagePagerAdapter(getChildFragmentManager(), images);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.animal_view_pager);
        viewPager.setAdapter(adapter);
        // The position is an index into images, so 3 opens the fourth photo. ViewPager clamps
        // values outside the range of pages.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postponeEnterTransition();

        if (Build.VERSION.SDK_INT >= 21) {
            Transition transition = TransitionInflater.from(getActivity())
                    .inflateTransition(android.R.transition.move);
            // Uses the same move transition as the detail page, and only on API 21 and above,
            // where the Transition classes exist.
            setSharedElementEnterTransition(transition);
        }
    }
}
