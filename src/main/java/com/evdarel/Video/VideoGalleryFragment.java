/*
 * Lists the selected student's gallery videos as a two-column grid and opens a chosen one in
 * VideoFragment. onCreateView posts the student's ids to the server. The asynchronous response
 * fills the parallel lists titles and videoPaths, where index i of each describes the same entry,
 * and only then does the grid get its layout manager and adapter. VideoAdapter reads both lists by
 * position to load a YouTube thumbnail and a title for each cell. A tap copies that entry into the
 * static selectedVideoPath and selectedVideoTitle, then swaps in VideoFragment on the back stack.
 */
package com.evdarel.Video;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoGalleryFragment extends Fragment {

    RecyclerView videoList;
    StudentDataStore prefs;
    String selectedStudent;
    VideoAdapter adapter;
    /**
     * Static, so the values set on a tap stay readable from other classes after this fragment is
     * replaced; they hold only the most recent pick.
     */
    public static String selectedVideoPath = "";
    public static String selectedVideoTitle = "";

    YoutubePlayerView playerView;
    /**
     * Filled together in onResponse; the adapter counts items by videoPaths and reads titles at
     * the same position.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> videoPaths = new ArrayList<>();

    /**
     * Swaps the fragment shown in R.id.container. With addToBackStack set, the back key can undo
     * the swap and return here; taps in the grid pass true.
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // If addToBackStack is true, it saves recent fragments state
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Generate YouTube thumbnail url
     */
    public static String getThumbnailUrl(final String videoUrl) {
        String id = extractYoutubeId(videoUrl);
        return "http://img.youtube.com/vi/" + id + "/" + "0" + ".jpg";
    }

    /**
     * Extract the YouTube id from the video URL, or null if none is found
     */
    public static String extractYoutubeId(String videoUrl) {
        String result = null;

        videoUrl = videoUrl.replace("&feature=youtu.be", "");

        if (videoUrl.toLowerCase().contains("youtu.be")) {
            result = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
        } else {
            Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
            Matcher matcher = pattern.matcher(videoUrl);
            // Only the first match is used; with no match the method returns null.
            if (matcher.find()) {
                result = matcher.group();
            }
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Fabric.with(getActivity(), new Crashlytics());
        View rootView = inflater.inflate(R.layout.album_fragment_main, container, false);

        getActivity().setTitle(getResources().getString(R.string.VideoGallery));

        prefs = new StudentDataStore(getActivity());
        // This key is passed to every getStudentValue call below, so each id sent belongs to the
        // currently selected student.
        selectedStudent = prefs.getValue("CURRENT_STUDENT_SELECTED");

        videoList = (RecyclerView) rootView.findViewById(R.id.list_view);
        adapter = new VideoAdapter();

        playerView = (YoutubePlayerView) rootView.findViewById(R.id.youtubePlayerView);

        // The player starts hidden; the back handler below hides it again whenever the grid is not
        // showing.
        playerView.setVisibility(View.GONE);

        ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppConstants.baseUrl + "evdarel/Products/cms/mobile_apps/app_videogallery.php");

        request.a("student_id",prefs.getStudentValue("STUDENT_ID",selectedStudent));
        request.a("sub_institute_id",prefs.getStudentValue("SUB_INSTITUTE_ID",selectedStudent));
        request.a("standard_id",prefs.getStudentValue("STANDARD_ID",selectedStudent));
        request.a("syear",prefs.getStudentValue("STANDARD_SYEAR",selectedStudent));
        request.b("auth", "YOUR_AUTH_TOKEN");
        request.setPriority(Priority.HIGH);

        // getAsJSONObject returns at once, so onCreateView hands back the view before any video
        // arrives and the grid starts empty.
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError anError) {
                // Network failures are only logged; the grid stays empty and the user sees no
                // message.
                Log.e("ERROR",anError.toString());
            }

            @Override
            public void onResponse(JSONObject response) {

                Log.e("LOG+++",response.toString());

                try{

                    // getString throws if status_code or message is missing; the outer catch logs
                    // it and the screen is left unchanged.
                    String status_code = response.getString("status_code");
                    String message = response.getString("message");

                    if(status_code.equals("1"))
                    {
                        // Cleared so that a repeated response replaces the lists instead of
                        // appending to them.
                        titles.clear();
                        videoPaths.clear();

                        try{

                            JSONArray jsonArray = response.getJSONArray("video_gallery");
                            // If an entry lacks a field, the inner catch ends the loop there, and
                            // the entries read so far are still shown. An entry with TITLE but no
                            // VIDEO_PATH leaves titles one longer than videoPaths.
                            for(int i = 0;i<jsonArray.length();i++){

                                titles.add(jsonArray.getJSONObject(i).getString("TITLE"));

                                String video_path = jsonArray.getJSONObject(i).getString("VIDEO_PATH").replace("\\/","/");
                                videoPaths.add(video_path);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The adapter is attached only after both lists are filled, so it binds
                        // with their final sizes.
                        videoList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                        videoList.setAdapter(adapter);
                    }
                    else if(status_code.equals("0"))
                    {
                        // Statuses 0 and 5 both show the server's message; any other status
                        // changes nothing.
                        Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();
                    }
                    else if(status_code.equals("5"))
                    {
                        Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The root view must be focusable and hold focus to receive key events; otherwise the back
        // handler below never runs.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Back closes the player when it is showing, otherwise returns to the home screen
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key release is handled, so one press acts once even though the down
                // event also reaches this listener.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){

                    // A hidden grid means the player is in front, so back restores the grid and
                    // stops playback instead of leaving the screen.
                    if(videoList.getVisibility() == View.GONE){

                        playerView.setVisibility(View.GONE);
                        videoList.setVisibility(View.VISIBLE);
                        playerView.stop();

                        return true;
                    }
                    else {
                        // Unlike the replaceFragment calls from the grid, this transaction is not
                        // added to the back stack.
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, new HomeFragment());
                        transaction.commit();

                        getActivity().setTitle(getResources().getString(R.string.Home));
                    }
                    // Returning true consumes the release, so the activity does not also handle
                    // this back press.
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Adapter over the fragment's titles and videoPaths. It keeps no data of its own, so
     * RecyclerView must be notified, or the adapter reattached, when those lists change.
     */
    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final VideoViewHolder holder, final int position) {

            // Thumbnail loading is wrapped so that any failure here is only logged, and the title
            // below is still set.
            try{
                RequestBuilder<Drawable> requestBuilder = Glide.with(getActivity()).
                        load(getThumbnailUrl(videoPaths.get(position)));

                // Glide shows the animated placeholder while the thumbnail downloads and the error
                // drawable if the download fails.
                requestBuilder.placeholder(R.drawable.progress_animation);
                requestBuilder.error(R.drawable.error);
                requestBuilder.into(holder.thumbnail);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            holder.titleView.setText(titles.get(position));

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is the one captured at bind time; both lists are read at it so the
                    // path and title match.
                    selectedVideoPath = videoPaths.get(position);

                    selectedVideoTitle = titles.get(position);

                    replaceFragment(new VideoFragment(), true);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows videoPaths, which is never longer than titles because each title
            // is added before its path, so titles.get(position) stays in range.
            return videoPaths.size();
        }

        /**
         * Holds the three views of album_item_layout so that binding does not look them up again.
         */
        class VideoViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            TextView titleView;
            LinearLayout itemLayout;

            VideoViewHolder(@NonNull View itemView) {
                super(itemView);

                thumbnail = (ImageView) itemView.findViewById(R.id.image_);
                titleView = (TextView) itemView.findViewById(R.id.image_name);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.items);
            }
        }
    }
}
