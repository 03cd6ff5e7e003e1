/*
 * Sets up the screen's toolbar. The title text is always white, and setUpToolbarWithBack adds an
 * arrow that acts like Back.
 */
package com.lorrefen.pocketaccount.utils;

import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorrefen.pocketaccount.R;

/**
 * Sets R.id.toolbar as the screen's action bar.
 */
public class Utility {

    public static void setUpToolbar(AppCompatActivity activity, String title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar must be made the action bar first, because getSupportActionBar depends on
        // that call. The layout must contain R.id.toolbar.
        activity.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        activity.getSupportActionBar().setTitle(title);
    }

    public static void setUpToolbarWithBack(final AppCompatActivity activity, String title) {
        setUpToolbar(activity, title);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The arrow calls onBackPressed, so it leaves the screen the same way the system Back key
        // does, rather than going to a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }
}
