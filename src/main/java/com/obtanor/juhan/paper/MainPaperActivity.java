/*
 * Activity that only inflates the activity_main_paper layout when created and holds no state of
 * its own.
 */
package com.obtanor.juhan.paper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obtanor.juhan.R;

public class MainPaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_paper);
    }
}
