/*
 * Binds invitation log records to rows with an avatar, a title, a time and a status text. The
 * avatar goes through the shared ImageLoader when a URL is present, and long names are shortened
 * before display.
 */
package com.obtanor.juhan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obtanor.juhan.R;
import com.obtanor.juhan.model.bean.InviteUserLog;
import com.obtanor.sdk.widget.adapter.base.BaseListAdapter;
import com.obtanor.sdk.widget.adapter.base.holder.ListViewHolder;
import com.obtanor.sdk.xutil.ImageLoader;

import java.util.List;

public class InviteLogAdapter extends BaseListAdapter<InviteUserLog> {

	/**
	 * Checked for null in bindView before any image load is attempted.
	 */
	private Context context;

	public InviteLogAdapter(Context context, int layoutId,
			List<InviteUserLog> mDatas) {
		super(context, layoutId, mDatas);
		this.context = context;
	}

	@Override
	protected void bindView(ListViewHolder holder,
			final InviteUserLog inviteUserLog, int position) {
		View view = holder.getConvertView();
		ImageView iv_avatar = view.findViewById(R.id.iv_avatar);
		TextView tv_title = view.findViewById(R.id.tv_title);
		TextView tv_subtitle = view.findViewById(R.id.tv_subtitle);
		TextView tv_status = view.findViewById(R.id.tv_status);

		if (inviteUserLog != null) {
			String avatarUrl = inviteUserLog.getAvatar();
			// The avatar loads only when there is a context and a non-empty URL. Otherwise the
			// image view is cleared back to the placeholder, so a recycled row drops the previous
			// record's avatar.
			if (context != null &&
					!TextUtils.isEmpty(avatarUrl)) {
				ImageLoader.getInstance().loadImage(context,
					avatarUrl,
					iv_avatar, false);
			} else {
				Glide.clear(iv_avatar);
			}

			String title = inviteUserLog.getName();
			// Names longer than 13 characters keep their first 13 followed by "...", so a
			// 20-character name is shown as 16 characters.
			if (title.length() > 13) {
				title = String.format("%s...", title.substring(0, 13));
			}

			tv_title.setText(title);
			// The time and status strings are shown as the record gives them, with no formatting
			// here.
			tv_subtitle.setText(inviteUserLog.getTime());
			tv_status.setText(inviteUserLog.getStatus());
		}
	}

}
