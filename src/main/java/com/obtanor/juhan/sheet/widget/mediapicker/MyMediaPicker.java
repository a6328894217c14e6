/*
 * Combines a label and a RecyclerView grid into a view for choosing images and videos. setup must
 * run first. It stores the request settings, replaces the selection with an empty list, builds the
 * MediaAdapter on that same list, and prepares PhotoPickerOptions from length. A tap on the add
 * cell starts PhotoPickerActivity, and a tap on a media cell opens PreviewActivity at that
 * position; both are started for a result with requestCode. The close button removes entries from
 * the shared list, so the grid updates without copying.
 */
package com.obtanor.juhan.sheet.widget.mediapicker;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;
import com.obtanor.sdk.xwidget.photopicker.PhotoPickerActivity;
import com.obtanor.sdk.xwidget.photopicker.PhotoPickerOptions;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;
import com.obtanor.sdk.xwidget.photopicker.preview.PreviewActivity;

import java.util.ArrayList;

public class MyMediaPicker extends LinearLayout {

    private View RootView;
    private FragmentActivity activity;
    public TextView label;
    public RecyclerView recyclerView;
    private MediaAdapter mediaAdapter;
    //startActivityForResult里需要
    private int requestCode = 605;
    private int resultCode = 606;
    private int maxCount = 9;//照片上传最大限制

    // 0任意，1图片， 2视频
    private int length = 0;

    /**
     * These limits apply in video-only and mixed modes, not in image-only mode.
     */
    private int minVideoDuration = 3000;//视频最小时长, ms
    private int maxVideoDuration = 10000;//视频最大时长, ms
    private int sapnCount = 3;//列数
    //选择的状态信息
    private ArrayList<MediaItem> selectedList = new ArrayList<>();

    public MyMediaPicker(Context context) {
        super(context);
        initViews(context);
    }

    public MyMediaPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    public int getLength(){
        return length;
    }
    public int getMaxCount() {
        return maxCount;
    }

    public MediaAdapter getMediaAdapter() {
        return mediaAdapter;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public ArrayList<MediaItem> getSelectedList() {
        return selectedList;
    }

    public void setLength(int length){
        this.length = length;
    }
    /**
     * Changes only the field; the adapter and the picker options keep the maxCount given to setup.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMediaAdapter(MediaAdapter mediaAdapter) {
        this.mediaAdapter = mediaAdapter;
    }

    /**
     * Has no effect on taps after setup, which send the requestCode and resultCode passed to
     * setup.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Needs setup to have run first, since mediaAdapter is created there. The adapter then shows
     * this same list, so later edits to it appear after notifyDataSetChanged. Null clears the
     * field but leaves the adapter on its old list.
     */
    public void setSelectedList(ArrayList<MediaItem> list) {
        this.selectedList = list;
        if(selectedList != null){
            mediaAdapter.setItems(selectedList);
            mediaAdapter.notifyDataSetChanged();
        }
    }


    private void initViews(Context context) {
        RootView = LayoutInflater.from(context).inflate(R.layout.widget_mediapicker,this);
        label = RootView.findViewById(R.id.label);
        recyclerView = RootView.findViewById(R.id.rv_mediapicker);
    }
    public void setup(FragmentActivity activity, CharSequence labelText, final int requestCode, final int resultCode, final int maxCount, final int length, int mediaMode, int spanCount){

        this.activity = activity;
        label.setText(labelText);
        // Zero or a negative value keeps the current column count, which is 3 by default.
        if(spanCount > 0) {
            this.sapnCount = spanCount;
        }
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.maxCount = maxCount;
        this.length = length;
        // The fresh list is shared with the new adapter, so any earlier selection is dropped.
        selectedList = new ArrayList<MediaItem>();

        recyclerView.setLayoutManager(new GridLayoutManager(this.activity , this.sapnCount));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(this.sapnCount));
        mediaAdapter = new MediaAdapter(this.maxCount, this.activity, selectedList);
        //设置默认图片显示类型
        mediaAdapter.setMediaType(mediaMode);
        recyclerView.setAdapter(mediaAdapter);

        mediaAdapter.setOnItemDeleteListener(new OnItemDeleteListener() {
            @Override
            public void onItemDelete(View view, int position) {
                // position comes from the cell's last bind; the size check skips an index past the
                // end of the list.
                if(selectedList != null && selectedList.size() > position) {
                    selectedList.remove(position);
                    mediaAdapter.notifyDataSetChanged();
                }
            }
        });

        // length 1 allows images only, 2 allows videos only, and any other value allows both kinds
        // with mixed selection.
        boolean photo_only = (length == 1);
        boolean video_only = (length == 2);

        // The camera is off in every mode, and this maxCount sets the picker's limit for as long
        // as this setup holds.
        final PhotoPickerOptions.Builder builder = new PhotoPickerOptions.Builder();
        builder.setShowCamera(false);
        builder.setMaxCount(maxCount);

        if(photo_only){
            builder.setMediaType(1);
            builder.setShowImage(true);
            builder.setShowVideo(false);
        } else if(video_only){
            builder.setMediaType(3);
            builder.setShowImage(false);
            builder.setShowVideo(true);
            builder.setMinVideoDuration(minVideoDuration);
            builder.setMaxVideoDuration(maxVideoDuration);
            builder.setVideoDurationLimited(true);
        } else {
            builder.setMediaType(0);
            builder.setShowImage(true);
            builder.setShowVideo(true);
            builder.enableMixedSelection();
            builder.setMinVideoDuration(minVideoDuration);
            builder.setMaxVideoDuration(maxVideoDuration);
            builder.setVideoDurationLimited(true);
        }

        mediaAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Reads the field at tap time, so the options carry the current selection,
                // including items removed or set after setup.
                builder.setSelected(selectedList);
                PhotoPickerOptions  opt = builder.build();
                if(mediaAdapter.getItemViewType(position) == 1) {//添加更多
                    PhotoPickerActivity.start(
                            activity,
                            requestCode,
                            resultCode, opt);
                } else {
                    // 开启预览界面, 后期结果同步
                    Intent mIntent = new Intent(activity, PreviewActivity.class);
                    // The preview gets the selection, the start index and the result code, and its
                    // result comes back through onActivityResult with requestCode.
                    mIntent.putExtra("max_select_count", opt.getMaxSelectCount());
                    mIntent.putExtra("extra_pre_raw_List", selectedList);
                    mIntent.putExtra("extra_pre_start_pos", position);
                    mIntent.putExtra("extra_pre_result_code", resultCode);
                    activity.startActivityForResult(mIntent, requestCode);
                }
            }
        });
    }
}
