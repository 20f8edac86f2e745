/*
 * Binds one row per stored student, reading the count and each student's name, enrollment number
 * and photo path from StudentDataStore by index. The row position is the index, so position 0
 * reads getStudentValue(key, "0"). It keeps no list of its own and reads the store on every count
 * and bind.
 */
package com.evdarel.MultipleScreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

import com.triz.vidhyadeepcampus.R;
import com.evdarel.CircularImageView;
import com.evdarel.storage.StudentDataStore;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentViewHolder>
{
    Context context;
    StudentDataStore preferences;


    public static class StudentViewHolder extends RecyclerView.ViewHolder {
        TextView             nameText;
        TextView             enrollmentText;
        CircularImageView    profileImage;

        public StudentViewHolder(View v) {
            super(v);
            nameText  = v.findViewById(R.id.textViewName);
            enrollmentText =  v.findViewById(R.id.textViewVersion);
            profileImage = v.findViewById(R.id.imageView);
        }
    }

    public StudentAdapter(Context context) {
        this.context = context;
        preferences= new StudentDataStore(this.context);
    }
    @Override
    public int getItemCount() {
        // The stored count is parsed on every call. A value parseInt cannot read throws
        // NumberFormatException, and nothing here catches it.
        return Integer.parseInt(preferences.getValue("NO_OF_STUDENT"));
    }

    @Override
    public void onBindViewHolder(StudentViewHolder customViewHolder, int position) {
        TextView textViewName   = customViewHolder.nameText;
        TextView textViewEnrollment = customViewHolder.enrollmentText;
        CircularImageView imageView    = customViewHolder.profileImage;
        // The position becomes a string index, so the store must hold student entries "0" through
        // count minus one to match getItemCount.
        textViewName.setText(preferences.getStudentValue("FULL_NAME",String.valueOf(position)));
        textViewEnrollment.setText(preferences.getStudentValue("ENROLLMENT_NO",String.valueOf(position)));


         /*set image*/

        try {
            // Glide loads the photo asynchronously. It shows progress_animation until the image
            // arrives and the error drawable if the load fails. The catch only covers exceptions
            // thrown while the request is being built.
            RequestBuilder<Drawable> requestCreator = Glide.with(context).load(preferences.getStudentValue("STUDENT_PHOTO_PATH",String.valueOf(position)));
            requestCreator.placeholder(R.drawable.progress_animation);
            requestCreator.error(R.drawable.error);
            requestCreator.into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        // Passing the parent with false applies its layout params to custom_item without attaching
        // the view, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.custom_item, viewGroup, false);

        return new StudentViewHolder(view);

    }
}
