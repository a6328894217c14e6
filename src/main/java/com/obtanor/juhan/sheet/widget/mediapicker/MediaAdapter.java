/*
 * Feeds the picker grid with one cell per MediaItem, plus a trailing add cell while there is room
 * below maxCount. Binding turns each item into a Uri according to the media mode and tags the
 * image view with it. It then loads the picture through Glide or, for remote videos, through a
 * background frame extraction whose result is used only if the tag still matches. Taps and
 * close-button presses pass the bound position to the click and delete listeners, which must be
 * set before the user can tap.
 */
package com.obtanor.juhan.sheet.widget.mediapicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppGlobals;
import com.obtanor.sdk.xutil.VideoUtils;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied: the owner can remove entries from the same list and call
     * notifyDataSetChanged to update the grid.
     */
    private List<MediaItem> items = new ArrayList<>();
    /**
     * Upper bound on the number of cells, add cell included; see getItemCount.
     */
    private int maxCount = 9;
    private Context context;
    private OnItemClickListener clickListener;
    private LayoutInflater inflater;

    /**
     * Compared with mediaModeLocal and mediaModeRemote to choose the Uri source and the loader.
     */
    private int mediaType;
    private OnItemDeleteListener deleteListener;

    public void setMediaType(int mediaType){
        this.mediaType = mediaType;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener deleteListener){
        this.deleteListener = deleteListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 is the "add more" cell
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.layout_mediapicker_item, parent, false);
            return new AddViewHolder(view);
        }

        View v = inflater.inflate(R.layout.widget_mediapicker_item, parent, false);
        return new MediaViewHolder(v);
    }

    public MediaAdapter(int maxCount, Context context, List<MediaItem> item) {
        super();
        this.maxCount = maxCount;
        items = item;
        this.context = context;
        inflater = LayoutInflater.from(this.context);

    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Type 2 is a media cell; getItemViewType returns only 1 or 2.
        if (getItemViewType(position) == 2) {

            final MediaItem item = items.get(position);
            if (item == null) {
                return;
            }
            Uri image = null;
            // In mediaModeLocal, items are shown from their local path. In other modes they use
            // their origin Uri.
            if (mediaType == AppGlobals.mediaModeLocal){
                image = Uri.fromFile(new File(item.path));
            } else {
                image = item.getUriOrigin();
            }
            final MediaViewHolder mediaHolder = (MediaViewHolder) holder;
            // The item the cell shows now; a thumbnail loaded late for an earlier item is dropped.
            mediaHolder.image.setTag(R.id.iv_photo, String.valueOf(image));

            // Checks the image view's context, while Glide below is started with the adapter's
            // context; when not alive, the listeners are still set but no image is loaded.
            boolean isAlive = ActivityUtils.isContextAlive(mediaHolder.image.getContext());

            mediaHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured at bind time, so it is the index this cell showed when
                    // it was last bound.
                    deleteListener.onItemDelete(view, position);
                }
            });

            mediaHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(view, position);
                }
            });
            if(isAlive){

                // Video thumbnails are extracted with ThumbnailLoader only in mediaModeRemote. Every
                // other item goes through Glide.
                if (item.isVideo() && mediaType == AppGlobals.mediaModeRemote) {
                    // A new loader for each bind, since an AsyncTask can run only once.
                    ThumbnailLoader loader = new ThumbnailLoader(image.toString(), mediaHolder.image);
                    loader.execute();

                } else {

                    // Glide shows the placeholder while loading, then a thumbnail at 10 percent
                    // size, then the center-cropped full image, and the error drawable if loading
                    // fails.
                    DrawableTypeRequest<Uri> glideRequest = Glide
                            .with(context).load(image);
                    glideRequest.centerCrop();
                    glideRequest.thumbnail(0.1f);
                    glideRequest.placeholder(R.drawable.glide_default_picture);
                    glideRequest.error(R.drawable.glide_default_video);
                    glideRequest.into(mediaHolder.image);
                }
            }


        } else if(getItemViewType(position) == 1) {
            AddViewHolder addHolder = (AddViewHolder) holder;
            addHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The add cell reports a position equal to items.size(); the receiver tells it
                    // apart with getItemViewType.
                    clickListener.onItemClick(view, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // With maxCount 9: 3 items give 4 cells, the last one the add cell; 8 items give 9; 9 or
        // more items give 9 cells and no add cell.
        return items.size() + 1 > maxCount ? maxCount : items.size() + 1;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // With maxCount 9 and 3 items, position 3 is the add cell; with 9 items the count is 9, so
        // position 9 never occurs and every cell is media.
        if(position == items.size() && position != maxCount) return 1;

        return 2;
    }

    /**
     * Holds the thumbnail view, whose id also serves as the tag key, and the close button that
     * triggers deletion.
     */
    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView image, closeButton;

        public MediaViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_photo);
            closeButton = itemView.findViewById(R.id.iv_close);
        }
    }
    public static class AddViewHolder extends RecyclerView.ViewHolder {
        private View root;

        public AddViewHolder(View itemView) {
            super(itemView);
            root = itemView;

        }
    }
    /**
     * Runs VideoUtils.getThumbnail for one path on a background thread and sets the result on one
     * ImageView from the main thread.
     */
    private static class ThumbnailLoader {

        private Bitmap bitmap;
        private String path;
        private ImageView imageView;
        private AsyncTask<Void, Void, Void> task;

        public ThumbnailLoader(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
            task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // Anything thrown while applying the bitmap or cancelling the task is caught
                    // and ignored.
                    try {
                        // A failed extraction leaves bitmap null, so the placeholder set in
                        // onPreExecute stays. A cell bound to another item since keeps its image.
                        if (bitmap != null && path.equals(ThumbnailLoader.this.imageView.getTag(R.id.iv_photo))) {
                            ThumbnailLoader.this.imageView.setImageBitmap(bitmap);
                        }
                        task.cancel(true);
                        finalize();
                    } catch (Throwable e) {
                    }
                }

                @Override
                protected void onPreExecute() {
                    try {
                        // Runs on the main thread before the background work, so a recycled cell
                        // shows the default picture instead of an old image while extraction runs.
                        ThumbnailLoader.this.imageView.setImageResource(R.drawable.glide_default_picture);
                    } catch (Exception e) {
                    }
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Runs off the main thread; any exception leaves bitmap null.
                        ThumbnailLoader.this.bitmap = VideoUtils.getThumbnail(path, 0);
                    } catch (Exception e) {
                    }
                    return null;
                }
            };
        }

        public void execute() {
            if (task != null) {
                try {
                    // execute() runs tasks one after another on AsyncTask's shared serial
                    // executor, so the thumbnails for many cells are extracted in turn.
                    task.execute();
                } catch (Exception e) {
                }
            }
        }

    }

}
