/*
 * Base class for a page. The layout calls setParentLayout and getPageView when presenting it, then
 * drives the lifecycle hooks, which do nothing here and are overridden as needed. The view is
 * built lazily and kept for the page's life.
 */
package com.dalnofen.gallery.actionbar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * One page of an ActionBarLayout: it builds its view when shown and hears the activity's pause,
 * resume and back.
 */
public abstract class ActionBarPage {

    protected Bundle arguments;
    protected ActionBarLayout parentLayout;
    private View pageView;

    public ActionBarPage() {
    }

    public ActionBarPage(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    /** Builds the page's view; called once, when the page is first shown. */
    protected abstract View createView(Context context);

    View getPageView(Context context) {
        // Caches the first view, so later presents reuse it and createView runs once per page
        // object.
        if (pageView == null) {
            pageView = createView(context);
        }
        return pageView;
    }

    /**
     * Returns null until the page has been presented.
     */
    View getPageView() {
        return pageView;
    }

    void setParentLayout(ActionBarLayout layout) {
        parentLayout = layout;
    }

    public Activity getParentActivity() {
        // Assumes the layout was created with an Activity as its Context; returns null before the
        // page is presented.
        return parentLayout == null ? null : (Activity) parentLayout.getContext();
    }

    /** Closes this page when it is the top one; closing the last page closes the activity. */
    public void finishPage() {
        // A page that is not on top is left alone, so calling finishPage never closes a different
        // page.
        if (parentLayout != null && parentLayout.isTopPage(this)) {
            parentLayout.closeLastPage();
        }
    }

    /** Back on this page; false keeps the page open. */
    public boolean onBackPressed() {
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onPageDestroy() {
    }
}
