/*
 * Lists the photo albums of the currently selected student and opens a tapped album in
 * PhotoGalleryFragment. onCreateView reads the selected student index from StudentDataStore and
 * posts that student's id and session year to the album endpoint. On status "1" it fills three
 * parallel lists (titles, image paths, album ids), which the inner AlbumAdapter reads by position
 * into a two-column grid. Statuses "0" and "5" show the server's message in a toast, and the back
 * key swaps in HomeFragment.
 */
package com.evdarel.Photo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.crashlytics.android.Crashlytics;
import com.triz.vidhyadeepcampus.R;
import com.evdarel.AppConstants;
import com.evdarel.HomeFragment;
import com.evdarel.storage.StudentDataStore;

import io.fabric.sdk.android.Fabric;

public class AlbumFragment extends Fragment {

    RecyclerView albumList;
    AlbumAdapter albumAdapter;
    /**
     * albumTitles, imagePaths and albumIds are parallel lists: entry i of each describes the same
     * album. They are cleared and filled together.
     */
    ArrayList<String> albumTitles=new ArrayList<>();
    ArrayList<String> imagePaths=new ArrayList<>();
    ArrayList<String> albumIds=new ArrayList<>();

    StudentDataStore preferences;
    String studentId;

    /**
     * Passes the album id and name to the next fragment as the arguments selectedAlbum and
     * AlbumName, then replaces whatever R.id.container holds. With addToBackStack true, the back
     * stack can return to this list.
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack, String albumId, String name) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("selectedAlbum", albumId);
        bundle.putString("AlbumName", name);
        fragment.setArguments(bundle);

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Fabric.with(getActivity(), new Crashlytics());

        View v=inflater.inflate(R.layout.album_fragment_main,container,false);

        getActivity().setTitle(getResources().getString(R.string.PhotoGallery));
        preferences=new StudentDataStore(getActivity());
        // This is the index string written by MultiStudentActivity, such as "2". It selects which
        // student's stored values the request uses.
        studentId=preferences.getValue("CURRENT_STUDENT_SELECTED");

        albumList= v.findViewById(R.id.list_view);

        albumAdapter=new AlbumAdapter();

        // The request goes out while the view is being created. Its response arrives later on the
        // listener, after onCreateView has already returned the view.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppConstants.baseUrl + "school/Products/cms/mobile_apps/" + "app_photoalbum.php");
        request.a("student_id", preferences.getStudentValue("STUDENT_ID",studentId));
        request.a("syear",preferences.getStudentValue("STANDARD_SYEAR",studentId));
        request.b("auth", "AUTH_TOKEN_PLACEHOLDER");
        request.setPriority(Priority.HIGH);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError anError) {
                // A failed request is only logged, so the grid stays without an adapter and shows
                // nothing.
                Log.e("ERROR", anError.toString());
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.e("LOG+++", response.toString());

                try {
                    // Both keys are required. If either is missing, getString throws and the outer
                    // catch drops the whole response.
                    String status = response.getString("status_code");
                    String message = response.getString("message");

                    if (status.equals("1"))
                    {

                        // Clearing first means a later response replaces the albums rather than
                        // appending duplicates.
                        albumTitles.clear();
                        imagePaths.clear();
                        albumIds.clear();

                        // If an album fails to parse, the loop stops there but the albums already
                        // added stay. If the title was added and the path lookup failed,
                        // getItemCount counts imagePaths, so that partial album is not shown.
                        try {
                            JSONArray albumArray = response.getJSONArray("PHOTO_GALLERY");
                            for (int i = 0; i < albumArray.length(); i++) {
                                albumTitles.add(albumArray.getJSONObject(i).getString("pam_title"));
                                // Turns escaped slashes into plain ones, so "a\/b.jpg" becomes
                                // "a/b.jpg", before the path goes to Glide.
                                String path = albumArray.getJSONObject(i).getString("IMAGE_PATH").replace("\\/","/");
                                imagePaths.add(path);
                                // optString does not throw when the id is absent, so an album
                                // without one is still listed.
                                albumIds.add(albumArray.getJSONObject(i).optString("PHOTO_ALBUM_ID"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The grid layout and adapter are attached only after a successful
                        // response, at two columns per row.
                        albumList.setLayoutManager(new GridLayoutManager(getActivity(),2));
                        albumList.setAdapter(albumAdapter);

                    }else if (status.equals("0"))
                    {
                        // Statuses "0" and "5" both show the server's message. Any other status
                        // leaves the screen unchanged.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }else if (status.equals("5"))
                    {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        
        // Back key returns to the home screen
        v.setFocusableInTouchMode(true);
        // The root view must hold focus to receive key events. Without it, the OnKeyListener below
        // never fires.
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A key press delivers both a down and an up. Acting only on ACTION_UP handles
                // each press once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // HomeFragment replaces this fragment directly instead of the back stack being
                    // popped.
                    transaction.replace(R.id.container, new HomeFragment());
                    transaction.commit();
                    getActivity().setTitle(getResources().getString(R.string.Home));

                    // Returning true consumes the key, so the activity's own back handling does
                    // not also run.
                    return true;
                }else {
                    return false;
                }
            }
        });

        return v;
    }


    class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>
    {

        @Override
        public int getItemCount() {
            // imagePaths sets the row count. Titles and ids are read at the same position and must
            // be at least as long.
            return imagePaths.size();
        }

        @Override
        public void onBindViewHolder(final AlbumViewHolder holder, final int position) {


            try {
                // The load is tied to the host activity's lifecycle, showing progress_animation
                // while it runs.
                RequestBuilder<Drawable> requestCreator = Glide.with(AlbumFragment.this.getActivity()).load(imagePaths.get(position));
                requestCreator.placeholder(R.drawable.progress_animation);
                requestCreator.error(R.drawable.error);
                requestCreator.into(holder.imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.titleText.setText(albumTitles.get(position));

            holder.itemsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the position it was bound at, so a tap opens the album
                    // that occupied that row when it was bound.
                    replaceFragment(new PhotoGalleryFragment(),true, albumIds.get(position), albumTitles.get(position));
                }
            });



        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new AlbumViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_item_layout,parent,false));

        }


        class AlbumViewHolder extends RecyclerView.ViewHolder
        {
            ImageView imageView;
            TextView titleText;
            LinearLayout itemsLayout;

            AlbumViewHolder(View item)
            {
                super(item);
                imageView = item.findViewById(R.id.image_);
                titleText= item.findViewById(R.id.image_name);
                itemsLayout=item.findViewById(R.id.items);
            }

        }
    }
}
