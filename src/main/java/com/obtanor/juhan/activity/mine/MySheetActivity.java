/*
 * Shows the user's sheets in two swipeable tabs, overview and statistics. The ViewPager gets a
 * PageAdapter whose page count and titles come from tabTitles. The TabLayout is bound to the
 * pager, so its tabs and labels follow those titles. Fragments are created on first request and
 * cached in the activity's fields.
 */
package com.obtanor.juhan.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.fragment.mine.MySheetStatisticsFragment;
import com.obtanor.juhan.fragment.mine.SheetsAnalysisFragment;
import com.obtanor.juhan.fragment.mine.SheetsOverviewFragment;
import com.obtanor.juhan.util.NetworkErrors;

public class MySheetActivity extends BaseActivity {

    private SheetsOverviewFragment overviewFragment;
    private MySheetStatisticsFragment statsFragment;
    private SheetsAnalysisFragment sheetFragment;
    /**
     * Array order sets the tab order and its length sets the page count; position 0 maps to the
     * overview fragment and position 1 to statistics.
     */
    private String[] tabTitles = new String[]{"概览","统计"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sheet);
        try {
            setupToolbarById(R.id.toolbar, getString(R.string.act_my_sheets));
            final ViewPager viewPager= (ViewPager) findViewById(R.id.viewPager);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
            // setupWithViewPager builds the tabs from the adapter's getPageTitle values, so the
            // tab labels track tabTitles.
            tabLayout.setupWithViewPager(viewPager);
            for (String tabTitle:tabTitles){
                TextView itemTabTv = new TextView(this);
                itemTabTv.setText(tabTitle);
                tabLayout.newTab().setCustomView(itemTabTv);
            }
        }catch (Exception e){
            // Setup failures are logged rather than shown, and the activity stays open with
            // whatever was already set up.
            NetworkErrors.logException(e);
        }
    }

    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each position creates its fragment once and returns the cached instance on later
            // calls; any other position returns null.
            if (position == 0) {
                if (overviewFragment == null) {
                    overviewFragment = new SheetsOverviewFragment();
                }
                return overviewFragment;
            } else if (position == 1) {
                if (statsFragment == null) {
                    statsFragment = new MySheetStatisticsFragment();
                }
                return statsFragment;
            } else if (position == 2) {
                if (sheetFragment == null) {
                    sheetFragment = new SheetsAnalysisFragment();
                }
                return sheetFragment;
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
