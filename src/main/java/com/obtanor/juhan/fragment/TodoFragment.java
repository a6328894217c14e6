/*
 * Reuses SheetFragment's list with sheetType set to 0 before the parent's onCreate runs, and
 * inflates its own layout into the inherited rootView before calling the inherited init.
 */
package com.obtanor.juhan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtanor.juhan.R;

/**
 * 物料单待办列表
 */
public class TodoFragment extends SheetFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        sheetType = 0;
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_todo, container, false);
        init();
        return rootView;
    }

}
