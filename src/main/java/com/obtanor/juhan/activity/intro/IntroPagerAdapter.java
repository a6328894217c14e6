package com.obtanor.juhan.activity.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.j;

/**
 * 引导页适配器.
 */
public class IntroPagerAdapter extends j {
    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return IntroPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Fixed at three. WelcomeActivity's colors, indicators and page-2 checks all assume this
        // count.
        return 3;
    }
}
