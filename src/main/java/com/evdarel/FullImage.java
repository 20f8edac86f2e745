package com.evdarel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.evdarel.Photo.PhotoView;
import com.triz.vidhyadeepcampus.R;

/**
 * Shows the image at the "url" extra full screen, with pinch-zoom and drag.
 */
public class FullImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoView photoView = new PhotoView(this, null);
        setContentView(photoView);
        Glide.with(this).load(getIntent().getStringExtra("url")).error(R.drawable.error).into(photoView);
    }
}
