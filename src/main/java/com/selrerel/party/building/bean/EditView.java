/*
 * Pairs an Android View with an int classify value, both set at construction and replaceable
 * through setters; no checks are made, so a null view is kept as given.
 */
package com.selrerel.party.building.bean;

import android.view.View;

public class EditView {
    private int classify;
    private View view;

    public EditView(int classify, View view) {
        this.classify = classify;
        this.view = view;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
