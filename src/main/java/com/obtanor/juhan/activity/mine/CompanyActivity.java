/*
 * Hosts the company configuration screen: a toolbar plus a tab strip bound to a pager with four
 * tabs, for company, department, role and user settings. The pager adapter creates each tab's
 * fragment on first request and keeps it in a field of the activity for later requests. Exceptions
 * during setup in onCreate are caught and logged through NetworkErrors, so the activity stays open
 * with whatever part was built before the failure.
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
import com.obtanor.juhan.fragment.config.CompanyFragment;
import com.obtanor.juhan.fragment.config.ConfigRoleFragment;
import com.obtanor.juhan.fragment.config.ConfigUserFragment;
import com.obtanor.juhan.fragment.config.DepartmentFragment;
import com.obtanor.juhan.util.NetworkErrors;

/**
 * 单位配置.
 */
public class CompanyActivity extends BaseActivity {

    /**
     * Its length is the page count, and it also supplies the tab titles; getItem provides a
     * fragment only for positions 0 to 3, matching these four entries.
     */
    private String[] tabTitles = {"单位", "部门", "角色", "用户"};

    // 配置-单位
    private CompanyFragment companyFragment;
    // 配置-部门
    private DepartmentFragment departmentFragment;
    // 配置-角色
    private ConfigRoleFragment roleFragment;
    // 配置-用户
    private ConfigUserFragment userFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);

        try {
            setupToolbarById(R.id.toolbar, getString(R.string.act_user_config));
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
            viewPager.setAdapter(new CompanyPagerAdapter(getSupportFragmentManager()));
            // Creates one tab per adapter page, so the loop below must come after it, and getTabAt
            // indices line up with tabTitles.
            tabLayout.setupWithViewPager(viewPager);
            // 设置tab文字: each tab setupWithViewPager made shows its title in a view of its own
            for (int i = 0; i < tabTitles.length; i++) {
                TextView textView = new TextView(this);
                textView.setText(tabTitles[i]);
                tabLayout.getTabAt(i).setCustomView(textView);
            }
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    /**
     * 分页适配器.
     */
    private class CompanyPagerAdapter extends FragmentPagerAdapter {

        public CompanyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is built once per activity instance and then reused.
            // FragmentPagerAdapter asks for an item only when its fragment manager holds none for
            // that position.
            if (position == 0) {
                if (companyFragment == null)
                    companyFragment = new CompanyFragment();
                return companyFragment;
            } else if (position == 1) {
                if (departmentFragment == null)
                    departmentFragment = new DepartmentFragment();
                return departmentFragment;
            } else if (position == 2) {
                if (roleFragment == null)
                    roleFragment = new ConfigRoleFragment();
                return roleFragment;
            } else if (position == 3) {
                if (userFragment == null)
                    userFragment = new ConfigUserFragment();
                return userFragment;
            }
            // Positions outside 0 to 3 return null.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Used by setupWithViewPager when it creates the tabs, before the loop in onCreate
            // gives each tab its custom view.
            return tabTitles[position];
        }
    }
}
