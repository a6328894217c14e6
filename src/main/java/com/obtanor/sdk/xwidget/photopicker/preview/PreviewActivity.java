/*
 * Shows a set of media items full screen in a pager, lets the user untick and retick each one, and
 * returns the chosen set to the caller. onCreate reads the item list, start page and result code
 * from the launching intent, starts with every item selected, and builds one fragment per item
 * through showItems. The check control toggles the current page's item in selectedItems, and
 * onPageSelected keeps the title and check icon in step with the page. The back key, the back
 * button and done all return selectedItems under the intent's result code.
 */
package com.obtanor.sdk.xwidget.photopicker.preview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obtanor.sdk.R;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图预览页面
 */
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private LinearLayout checkLayout;
    private TextView titleView;
    private Button doneButton;
    private ImageView checkImage;

    private ArrayList<MediaItem> allItems;
    private ArrayList<MediaItem> selectedItems;
    private int startPosition;
    private int resultCode;

    /**
     * Matches by path rather than by equals and returns the first matching index. It returns -1
     * when the list is empty or holds no item with that path; a list element whose path is null
     * makes the call throw.
     */
    public int indexOfItem(MediaItem itemAsTarget, ArrayList<MediaItem> list) {
        if (list.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).path.equals(itemAsTarget.path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * All fragments are created up front and handed to the adapter, one per item in list order.
     * The done count starts at the full list size because onCreate selects every item.
     */
    void showItems(ArrayList<MediaItem> allItems) {
        updateDoneCount(allItems.size());
        int currentPager = startPosition > 0 ? startPosition : 1;
        titleView.setText(currentPager + "/" + this.allItems.size());

        List<Fragment> fragments = new ArrayList<>();
        for (MediaItem itemInfo : allItems) {
            fragments.add(
                    PreviewFragmentFactory.create(itemInfo, ""));
        }
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(startPosition, false);
    }


    /**
     * Builds the done label from the given count and the intent's max_select_count, which defaults
     * to 9. With 3 selected and no extra, the label ends in (3/9).
     */
    void updateDoneCount(int totalCount) {
        String doneTip = getString(R.string.photopicker_done) + "(" + totalCount + "/" + getIntent().getIntExtra("max_select_count", 9) + ")";
        doneButton.setText(doneTip);
    }

    @Override
    public void onBackPressed() {
        finishWithResult(selectedItems, resultCode);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finishWithResult(selectedItems, resultCode);
        } else if (id == R.id.done) {
            finishWithResult(selectedItems, resultCode);
        } else if (id == R.id.check_layout) {
            //add & del
            MediaItem item = allItems.get(viewPager.getCurrentItem());
            // An item not found by path is added and its icon checked. A found one is removed by
            // its index and unchecked, and in both cases the done label is refreshed with the new
            // count.
            int itemIndex = indexOfItem(item, selectedItems);
            if (itemIndex < 0) {
                checkImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.checkbox_checked));
                selectedItems.add(item);
            } else {
                checkImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.checkbox_normal));
                selectedItems.remove(itemIndex);
            }
            updateDoneCount(selectedItems.size());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photopicker_preview);

        findViewById(R.id.btn_back).setOnClickListener(this);
        checkImage = findViewById(R.id.check_image);
        checkLayout = findViewById(R.id.check_layout);
        checkLayout.setOnClickListener(this);
        titleView = findViewById(R.id.bar_title);
        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        viewPager = findViewById(R.id.viewpager);

        // The start page defaults to 0 and the result code to 1990 when the caller omits them.
        startPosition = getIntent().getIntExtra("extra_pre_start_pos", 0);
        resultCode = getIntent().getIntExtra("extra_pre_result_code", 1990);

        allItems = getIntent().getParcelableArrayListExtra("extra_pre_raw_List");

        // The selection begins as a copy of every item, so returning without changes hands back
        // the full list.
        selectedItems = new ArrayList<>();
        selectedItems.addAll(allItems);

        showItems(allItems);
    }

    public void finishWithResult(ArrayList<MediaItem> selectedItems, int resultCode) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("extra_media_selected", selectedItems);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * position is zero-based, so the title shows position + 1; the first of five pages reads 1/5.
     * The icon shows whether that page's item is still selected, matched by path.
     */
    @Override
    public void onPageSelected(int position) {
        titleView.setText(position + 1 + "/" + allItems.size());

        int itemIndex = indexOfItem(allItems.get(position), selectedItems);
        checkImage.setImageDrawable(ContextCompat.getDrawable(this, itemIndex < 0 ? R.drawable.checkbox_normal : R.drawable.checkbox_checked));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public class PreviewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public PreviewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
