package com.hd.deebplayer.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens. SearchTabActivity extends it; nothing in the files asks more
 * of it than an AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
