/*
 * Inflates the sheet analysis layout into rootView and returns it without calling
 * initLoadingViews, so no load is started here.
 */
package com.obtanor.juhan.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtanor.juhan.R;

public class SheetsAnalysisFragment extends BaseFragment  {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_sheets_analysis, container, false);
        buildColors();
        return rootView;
    }


    /**
     * Private and empty, so it does not replace BaseFragment's own private buildColors, and the
     * inherited colors list is still filled in onCreate.
     */
    private void buildColors() {
    }

}
