/*
 * Keeps pages in pagesStack, with the last entry shown. presentPage adds a page's view and hides
 * or drops the previous page, and closeLastPage does the reverse. The activity's pause, resume,
 * low-memory, key and Back events go to the top page. Every open and close first asks the
 * delegate, which can veto it, and then reports onPageChanged. init must supply the list before
 * any page is presented.
 */
package com.dalnofen.gallery.actionbar;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A stack of pages in one view: the top page shows, the ones below wait hidden. The delegate (the
 * activity) is asked before a page opens or closes and decides what closing the last page does.
 */
public class ActionBarLayout extends FrameLayout {

    public interface ActionBarDelegate {
        boolean onPageOpen(ActionBarPage page, boolean needAnimation, boolean finishPreview, ActionBarLayout layout);

        boolean onPageClose(ActionBarPage page, ActionBarLayout layout);

        /** Asked before the top page closes; false when closing it ends the activity instead. */
        boolean finishIfSinglePage(ActionBarLayout layout);

        void onPageChanged(ActionBarLayout layout);

        /** Asked first on Back; true when it closed something of its own. */
        boolean closeEditorIfOpen();
    }

    /**
     * init stores the caller's list itself, not a copy, so pages added here show up in that list
     * too.
     */
    public ArrayList<ActionBarPage> pagesStack;
    private ActionBarDelegate delegate;

    public ActionBarLayout(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void init(ArrayList<ActionBarPage> stack) {
        pagesStack = stack;
    }

    public void setDelegate(ActionBarDelegate delegate) {
        this.delegate = delegate;
    }

    private ActionBarPage topPage() {
        // Returns null when init was not called or no page is open, and every caller checks for
        // that.
        return pagesStack == null || pagesStack.isEmpty() ? null : pagesStack.get(pagesStack.size() - 1);
    }

    boolean isTopPage(ActionBarPage page) {
        // Compares by identity, so only the exact page object on top matches.
        return topPage() == page;
    }

    /**
     * Shows page on top. removeLast drops the page below it; check asks the delegate first.
     * Pages change without animation here.
     */
    public boolean presentPage(ActionBarPage page, boolean removeLast, boolean forceWithoutAnimation, boolean check) {
        // The delegate receives needAnimation as the inverse of forceWithoutAnimation and
        // finishPreview as removeLast. If it returns false, the stack is left untouched.
        if (check && delegate != null && !delegate.onPageOpen(page, !forceWithoutAnimation, removeLast, this)) {
            return false;
        }
        ActionBarPage last = topPage();
        page.setParentLayout(this);
        // The new view is added before the old one is hidden or removed, so the frame always holds
        // a visible page. getPageView builds the view only the first time.
        addView(page.getPageView(getContext()), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (last != null) {
            last.onPause();
            if (removeLast) {
                removePage(last);
            } else {
                // A hidden page keeps its view and state, so returning to it needs no rebuild.
                last.getPageView().setVisibility(View.GONE);
            }
        }
        pagesStack.add(page);
        page.onResume();
        if (delegate != null) {
            delegate.onPageChanged(this);
        }
        return true;
    }

    public boolean openPage(ActionBarPage page, boolean animated) {
        return presentPage(page, false, !animated, true);
    }

    private void removePage(ActionBarPage page) {
        page.onPageDestroy();
        removeView(page.getPageView());
        pagesStack.remove(page);
    }

    /** Closes the top page and shows the one below, unless the delegate ends the activity instead. */
    public void closeLastPage() {
        if (delegate != null && !delegate.finishIfSinglePage(this)) {
            return;
        }
        ActionBarPage last = topPage();
        // Two vetoes apply in turn. finishIfSinglePage returning false means the delegate took
        // over, and onPageClose returning false keeps the page. With the stack [picker, crop], a
        // close destroys crop, then shows and resumes picker.
        if (last == null || (delegate != null && !delegate.onPageClose(last, this))) {
            return;
        }
        last.onPause();
        removePage(last);
        ActionBarPage previous = topPage();
        if (previous != null) {
            previous.getPageView().setVisibility(View.VISIBLE);
            previous.onResume();
        }
        if (delegate != null) {
            delegate.onPageChanged(this);
        }
    }

    public void onBackPressed() {
        if (delegate != null && delegate.closeEditorIfOpen()) {
            return;
        }
        ActionBarPage last = topPage();
        // An empty stack still reaches closeLastPage so the delegate can decide. A page that
        // returns false from onBackPressed stays open.
        if (last == null || last.onBackPressed()) {
            closeLastPage();
        }
    }

    public void onPause() {
        ActionBarPage last = topPage();
        if (last != null) {
            last.onPause();
        }
    }

    public void onResume() {
        ActionBarPage last = topPage();
        if (last != null) {
            last.onResume();
        }
    }

    public void onLowMemory() {
        if (pagesStack == null) {
            return;
        }
        for (ActionBarPage page : pagesStack) {
            page.onLowMemory();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ActionBarPage last = topPage();
        if (last != null && last.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Destroys every page; the layout is not used afterwards. */
    public void release() {
        if (pagesStack != null) {
            for (ActionBarPage page : pagesStack) {
                page.onPageDestroy();
            }
        }
        removeAllViews();
        delegate = null;
    }
}
