package com.renmelor.app;

import android.app.Application;

import com.renmelor.app.data.Api;
import com.renmelor.app.data.Store;

/** Application entry point; initialises the local store and the API client. */
public class OTTApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity or service is created.
        Store.init(this);
        Api.init(this);
    }
}
