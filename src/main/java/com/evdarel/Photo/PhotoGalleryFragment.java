/*
 * Fetches one album's photos from a server endpoint and shows them in a two-column grid, where
 * tapping a photo opens ImageGalleryFragment at that position. onCreateView reads the album id and
 * name from the fragment arguments and posts the id. The response arrives asynchronously, so the
 * view is returned empty and the adapter is attached only once a status "1" response has been
 * parsed. The photos list is filled by that response and handed by reference to both the adapter
 * and the gallery opened on tap.
 */
package com.evdarel.Photo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.triz.vidhyadeepcampus.R;
import com.evdarel.AppConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.fabric.sdk.android.Fabric;

public class PhotoGalleryFragment extends androidx.fragment.app.Fragment {

    public static final String TAG = PhotoGalleryFragment.class.getSimpleName();
    /**
     * Only cleared and refilled, never reassigned, because the adapter and the opened gallery hold
     * this same list instance.
     */
    ArrayList<PhotoItem> photos = new ArrayList<>();
    String albumId;
    String albumName;
    RecyclerView recyclerView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fabric.with(getActivity(), new Crashlytics());
        View v = inflater.inflate(R.layout.album_fragment_main, container, false);
        recyclerView = v.findViewById(R.id.list_view);
        // Arguments must carry both "selectedAlbum" and "AlbumName"; a fragment created with no
        // arguments bundle fails here.
        albumId = getArguments().getString("selectedAlbum");
        albumName = getArguments().getString("AlbumName");
        getActivity().setTitle(albumName);
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppConstants.baseUrl + "sampleschool/Products/cms/mobile_apps/app_photoalbum_images.php");
        request.a("album_id", albumId);
        request.b("auth", "YOUR_AUTH_TOKEN");
        request.setPriority(Priority.HIGH);
        // Runs after onCreateView has already returned; a failed request is only logged, so the
        // grid stays empty.
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            public void onError(ANError error) {
                Log.e("ERROR", error.toString());
            }

            public void onResponse(JSONObject response) {
                Log.e("LOG+++", response.toString());
                try {
                    String statusCode = response.getString("status_code");
                    String message = response.getString("message");
                    // Status "1" builds the grid; "0" and "5" show the server message as a toast;
                    // any other code does nothing, and a missing status_code or message lands in
                    // the outer catch.
                    if (statusCode.equals("1")) {
                        int index;
                        // Clearing first keeps a repeated response from appending duplicates to
                        // the shared list.
                        PhotoGalleryFragment.this.photos.clear();
                        try {
                            JSONArray galleryArray = response.getJSONArray("PHOTO_GALLERY");
                            for (index = 0; index < galleryArray.length(); index++) {
                                PhotoGalleryFragment fragment = PhotoGalleryFragment.this;
                                // Each backslash-slash pair in the path becomes a plain slash, so
                                // "img\/a.jpg" turns into "img/a.jpg".
                                PhotoItem photoItem = new PhotoItem(galleryArray.getJSONObject(index).getString("TITLE"),
                                        galleryArray.getJSONObject(index).getString("IMAGE_PATH").replace("\\/", "/"));
                                fragment.photos.add(photoItem);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        // The adapter is attached even when the list is empty or partly filled,
                        // giving an empty or shorter grid.
                        PhotoGalleryFragment.PhotoAdapter photoAdapter = new PhotoGalleryFragment.PhotoAdapter(PhotoGalleryFragment.this.photos);
                        // Two photos per row.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(PhotoGalleryFragment.this.getContext(), 2);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setAdapter(photoAdapter);
                        return;
                    }
                    if (statusCode.equals("0")) {
                        Toast.makeText(PhotoGalleryFragment.this.getActivity(), message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (statusCode.equals("5")) {
                        Toast.makeText(PhotoGalleryFragment.this.getActivity(), message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            }
        });
        return v;
    }

    public class PhotoAdapter extends RecyclerView.Adapter<PhotoGalleryFragment.PhotoAdapter.ImageViewHolder> {
        private ArrayList<PhotoItem> photos;

        /**
         * Keeps the caller's list reference rather than a copy, so it reflects the fragment's
         * list.
         */
        public PhotoAdapter(ArrayList<PhotoItem> photos) {
            this.photos = photos;
        }

        public int getItemCount() {
            return this.photos.size();
        }

        public void onBindViewHolder(final PhotoGalleryFragment.PhotoAdapter.ImageViewHolder holder, int position) {
            RequestBuilder<Drawable> glideRequest;
            final PhotoItem photo = this.photos.get(position);
            // Image loading errors are caught here so the title and click handler below are still
            // bound.
            try {

                glideRequest = Glide.with(PhotoGalleryFragment.this.getActivity()).load(photo.getPath());
                glideRequest.thumbnail(0.5F);
                glideRequest.placeholder(R.drawable.progress_animation);
                glideRequest.error(R.drawable.error);
                glideRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                glideRequest.into(holder.galleryImage);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            holder.nameText.setText(photo.getTitle());
            // The title doubles as the transition name, which the click handler reads back for the
            // shared-element transition.
            ViewCompat.setTransitionName(holder.galleryImage, photo.getTitle());
            holder.galleryImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The bound position and the whole list are passed, so the gallery opens at
                    // the tapped photo and can reach the others.
                    ImageGalleryFragment imageGalleryFragment = ImageGalleryFragment.newInstance(position, PhotoGalleryFragment.this.photos);
                    androidx.fragment.app.FragmentTransaction transaction = PhotoGalleryFragment.this.getFragmentManager().beginTransaction();
                    transaction.addSharedElement(holder.galleryImage, ViewCompat.getTransitionName(holder.galleryImage));
                    // Adding to the back stack lets the back button return from the gallery to
                    // this grid.
                    transaction.addToBackStack(PhotoGalleryFragment.TAG);
                    transaction.replace(R.id.container, imageGalleryFragment);
                    transaction.commit();
                }
            });
        }

        public PhotoGalleryFragment.PhotoAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false));
        }

        /**
         * Caches the image and title views of one gallery_item row so binding avoids repeated
         * lookups.
         */
        public class ImageViewHolder extends RecyclerView.ViewHolder {
            private ImageView galleryImage;

            private TextView nameText;

            ImageViewHolder(View itemView) {
                super(itemView);
                this.galleryImage = (ImageView) itemView.findViewById(R.id.galleryImage);
                this.nameText = (TextView) itemView.findViewById(R.id.image_name);
            }
        }
    }
}
