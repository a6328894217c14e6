/*
 * Binds message notifications to rows with an icon, a title, a subtitle and a post time. The icon
 * is loaded through the shared ImageLoader or cleared. Title and subtitle are cut to fixed lengths
 * with a trailing "..." so each fits its row.
 */
package com.obtanor.juhan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obtanor.juhan.R;
import com.obtanor.juhan.model.bean.MsgNotification;
import com.obtanor.sdk.widget.adapter.base.BaseListAdapter;
import com.obtanor.sdk.widget.adapter.base.holder.ListViewHolder;
import com.obtanor.sdk.xutil.ImageLoader;

import java.util.List;

public class NotificationAdapter extends BaseListAdapter<MsgNotification> {

	/**
	 * Checked for null before the icon is loaded.
	 */
	private Context context;

	public NotificationAdapter(Context context, int layoutId,
			List<MsgNotification> mDatas) {
		super(context, layoutId, mDatas);
		this.context = context;
	}

	@Override
	protected void bindView(ListViewHolder holder,
			final MsgNotification notification, int position) {
		View view = holder.getConvertView();
		ImageView imageView = view.findViewById(R.id.iv_icon);
		TextView tvTitle = view.findViewById(R.id.tv_title);
		TextView tvSubTitle = view.findViewById(R.id.tv_subtitle);
		TextView tvPostTime = view.findViewById(R.id.tv_posttime);

		if (notification != null) {
			// The icon loads only when there is a context and a non-empty icon URL.
			if (context != null &&
					!TextUtils.isEmpty(notification.getIcon())) {
				ImageLoader.getInstance().loadImage(context,
					notification.getIcon(),
					imageView, false);
			} else {
				// A recycled row drops the previous notification's icon.
				Glide.clear(imageView);
			}

			tvPostTime.setText(notification.getPostTime());
			String title = notification.getTitle();
			// Titles over 13 characters keep 13 and gain "...", so a 15-character title is shown
			// as 16 characters.
			if (title.length() > 13) {
				title = String.format("%s...", title.substring(0, 13));
			}

			tvTitle.setText(title);
			
			// With an empty subtitle, tvSubTitle is cleared, so a recycled row drops the previous one.
			if (!TextUtils.isEmpty(notification.getSubTitle())) {
				String subTitle = notification.getSubTitle();
				// Subtitles allow 19 characters, so a 25-character subtitle shows its first 19
				// plus "...", 22 in all.
				if (subTitle.length() > 19) {
					subTitle = String
							.format("%s...", subTitle.substring(0, 19));
				}

				tvSubTitle.setText(subTitle);
			} else {
				tvSubTitle.setText("");
			}

		}
	}

}
