/*
 * Holds the Application passed to init in a static field and hands it out as a Context; getContext
 * returns null until init has run.
 */
package com.dalnofen.gallery.utils;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application for the gallery's helpers (BitmapDecoder reads content URIs through it).
 */
public class GalleryInitializer {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }
}
