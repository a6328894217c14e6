package com.obtanor.juhan.sheet.widget.mediapicker;

import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.obtanor.juhan.config.AppGlobals;
import com.obtanor.sdk.base.AppConfig;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerHelper {
    /**
     * With no positive status or empty paths, the picker opens empty in mediaModeLocal. Otherwise
     * paths is a comma-separated list of relative paths, each prefixed with AppConfig.baseUrl.
     */
    public static void open(FragmentActivity activity, MyMediaPicker picker, final String labelText, String paths, long status , int requestCode, int maxCount, int length){
        if (status <= 0 || TextUtils.isEmpty(paths)) {
            int mode = AppGlobals.mediaModeLocal;
            picker.setup(activity,labelText,requestCode,-1,maxCount,length,mode,0);
        } else {
            picker.setup(activity,labelText,requestCode,-1,maxCount,length,AppGlobals.mediaModeRemote,0);
            String[] split = paths.split(",");
            List<MediaItem> mediaItems = new ArrayList<>();
            for (String s : split) {

                // length 2 makes every entry a video. length 0 decides by extension: "x/clip.MP4"
                // gives ".mp4", so it is a video. All other entries, and those with no dot, become
                // images.
                if(length == 2 || (length == 0 && s.lastIndexOf(".") > -1 && ".mp4;.mkv;.flv;.avi;.3gp;.webm".indexOf(s.substring(s.lastIndexOf(".")).toLowerCase()) > -1)){//视频
                    MediaItem item = new MediaItem(MediaItem.TYPE_VIDEO, Uri.parse(AppConfig.baseUrl +s));
                    item.path = AppConfig.baseUrl +s;
                    mediaItems.add(item);
                } else {
                    MediaItem item = new MediaItem(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, Uri.parse(AppConfig.baseUrl +s));
                    item.path = AppConfig.baseUrl +s;
                    mediaItems.add(item);
                }
            }
            picker.setSelectedList((ArrayList<MediaItem>) mediaItems);
        }
    }
}
