/*
 * Shows the in-progress sheet list by setting the shared type to 1, inflating its own layout and
 * running the base list setup.
 */
package com.obtanor.juhan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtanor.juhan.R;

/**
 * 处理中工单
 */
public class DoingSheetFragment extends SheetFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Static, so this value holds for every SheetFragment instance until another onCreate
        // assigns it.
        SheetFragment.sheetType = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_doing, container, false);

        init();
        return this.rootView;
    }
}
