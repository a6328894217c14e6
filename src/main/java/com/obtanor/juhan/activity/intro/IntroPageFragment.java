/*
 * Shows one page of the three-page intro, with the image, title and description chosen by a
 * section number. newInstance stores the number in the argument bundle, and onCreate reads it back
 * into sectionNumber. onCreateView then inflates the layout, binds the three views and fills them
 * according to that number.
 */
package com.obtanor.juhan.activity.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.obtanor.juhan.R;

/**
 * 引导页.
 */
public class IntroPageFragment extends Fragment {

    /**
     * Read from the "section_number" argument in onCreate; onCreateView relies on it, and the
     * fragment lifecycle runs onCreate first.
     */
    private int sectionNumber;
    private AppCompatTextView introView;
    private AppCompatTextView labelView;
    private ImageView imageView;

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static IntroPageFragment newInstance(int sectionNumber) {
        IntroPageFragment fragment = new IntroPageFragment();
        Bundle args = new Bundle();
        // Passing the number through the arguments rather than a field keeps it when the framework
        // recreates the fragment.
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionNumber = getArguments().getInt("section_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome, container,
                false);
        // Has to run before the switch, which writes through the three view fields that bindViews
        // sets.
        bindViews(rootView);

        // Only 0, 1 and 2 fill the views; any other number leaves whatever the layout itself
        // shows.
        switch (sectionNumber) {
            case 0:
                imageView.setBackgroundResource(R.drawable.ic_beenhere);
                labelView.setText(R.string.appintro_section_1);
                introView.setText(R.string.appintro_description_1);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.ic_camera);
                labelView.setText(R.string.appintro_section_2);
                introView.setText(R.string.appintro_description_2);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.ic_notification);
                labelView.setText(R.string.appintro_section_3);
                introView.setText(R.string.appintro_description_3);
                break;
        }

        return rootView;
    }

    /**
     * 绑定控件.
     */
    private void bindViews(View view) {
        // The casts require the layout to declare these ids with these view types; the lookup
        // searches only inside the inflated root.
        labelView = (AppCompatTextView) view.findViewById(R.id.section_label);
        introView = (AppCompatTextView) view.findViewById(R.id.section_intro);
        imageView = (ImageView) view.findViewById(R.id.section_img);
    }
}
