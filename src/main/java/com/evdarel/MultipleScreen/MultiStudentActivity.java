/*
 * Shows the stored students in a vertical list. Tapping a row saves that row's position under
 * CURRENT_STUDENT_SELECTED in StudentDataStore and opens HomeScreenActivity. StudentAdapter fills
 * the rows from the same store by index, so a row position is also the student index that other
 * screens read back.
 */
package com.evdarel.MultipleScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.triz.vidhyadeepcampus.R;
import com.evdarel.HomeScreenActivity;
import com.evdarel.storage.StudentDataStore;

import io.fabric.sdk.android.Fabric;

public class MultiStudentActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private  RecyclerView.Adapter studentAdapter;
    StudentDataStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_multi_student);
        setTitle("Student List");

        preferences= new StudentDataStore(this);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);


        // With a fixed size, RecyclerView can skip measuring itself again when only the adapter's
        // contents change.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The touch listener reports taps by adapter position, which lines up with the student
        // index StudentAdapter uses to bind each row.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is saved as a string, so tapping the third row saves "2".
                // AlbumFragment reads this back as the index it passes to getStudentValue.
                preferences.putValue("CURRENT_STUDENT_SELECTED",String.valueOf(position));
                Intent intent= new Intent(MultiStudentActivity.this, HomeScreenActivity.class);
                intent.putExtra("openWindow", "");
                startActivity(intent);
            }
        }));
        // The adapter reads its count and row data from StudentDataStore, so the list shows
        // whatever the store holds when the view binds.
        studentAdapter = new StudentAdapter(this);
        recyclerView.setAdapter(studentAdapter);



    }


}
