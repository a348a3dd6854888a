/*
 * Abstract base for the app's activities: each instance takes the MyApp singleton when it is
 * constructed, keeps a reference to itself as an AppCompatActivity, and must implement the view
 * setup hooks.
 */
package com.example.liteformvmaster.common;

import androidx.appcompat.app.AppCompatActivity;

import com.example.liteformvmaster.MyApp;

public abstract class BaseActivity extends AppCompatActivity {
    protected MyApp myApp = MyApp.getInstance();
    protected AppCompatActivity activity;

    public BaseActivity() {
        this.activity = this;
    }

    protected abstract void initViews();

    protected abstract void setListeners();

    protected abstract void updateViews();
}
