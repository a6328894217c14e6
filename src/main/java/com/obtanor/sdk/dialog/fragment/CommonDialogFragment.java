/*
 * Shows a dialog built from a custom layout with an optional title, an optional message and up to
 * two buttons. newInstance makes it, and the chained setters only store values in fields.
 * onCreateView returns the view inflated earlier. onViewCreated then applies the stored values,
 * hides empty parts and picks which dividers show. Settings live only in fields, not in the
 * arguments Bundle, so they must be set before showing. A fragment rebuilt by the system has no
 * view and dismisses itself. It is not cancelable unless a cancel listener was given.
 */
package com.obtanor.sdk.dialog.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obtanor.sdk.R;

public class CommonDialogFragment extends DialogFragment implements View.OnClickListener{
	/**
	 * Used to inflate the layout and to load the fallback button strings, so it must be set before
	 * setContentView or either setter for a button.
	 */
	private Activity activity;

	private String positiveText;
	private String negativeText;

	private PositiveClickListener positiveListener;
	private NegativeClickListener negativeListener;

	private DialogInterface.OnCancelListener cancelListener;

	private int positiveColor;
	private int negativeColor;

	private String title;
	private String message;

	private int titleColor;
	private int messageColor;

	private View contentView;

	public static CommonDialogFragment newInstance(FragmentActivity activity, String tag, Bundle bundle){
		CommonDialogFragment fragment = new CommonDialogFragment();
		// setActivity must run before setContentView, which inflates with it.
		fragment.setActivity(activity);
		fragment.setTag(tag);
		fragment.setArguments(bundle);
		// Cancelable starts off; onViewCreated turns it on only when a cancel listener exists.
		fragment.setCancelable(false);
		// STYLE_NORMAL is 0, and setDialogStyle passes it as the theme, so the default dialog
		// theme is used with no title bar.
		fragment.setDialogStyle(DialogFragment.STYLE_NORMAL);
		fragment.setContentView(R.layout.layout_fragmentdialog);
		return fragment;
	}

	public static CommonDialogFragment createWithDefaultTag(FragmentActivity activity){
		return newInstance(activity, CommonDialogFragment.class.getSimpleName(), null);
	}

	private void setActivity(FragmentActivity activity) {
		this.activity = activity;
	}

	private void setTag(String tag) {
	}

	public CommonDialogFragment setContentView(int layoutId) {
		// Inflated with no parent, so activity must be non-null here.
		this.contentView = LayoutInflater.from(activity).inflate(layoutId, null);
		return this;
	}

	public CommonDialogFragment setTitle(String title, int color) {
		this.title = title;
		this.titleColor = color;
		return this;
	}

	public CommonDialogFragment setMessage(String message, int color) {
		this.message = message;
		this.messageColor = color;
		return this;
	}

	/**
	 * Empty or null text falls back to btn_ok, so calling this always yields a visible positive
	 * button; never calling it leaves positiveText null and the button hidden.
	 */
	public CommonDialogFragment setPositiveButton(String text, PositiveClickListener listener) {
		if (!TextUtils.isEmpty(text)) {
			this.positiveText = text;
		} else {
			this.positiveText = activity.getString(R.string.btn_ok);
		}
		this.positiveListener = listener;
		return this;
	}

	/**
	 * A null argument keeps any listener set before.
	 */
	public void setCancelListener(DialogInterface.OnCancelListener cancelListener){
		if (cancelListener != null) {
			this.cancelListener = cancelListener;
		}
	}

	public CommonDialogFragment setNegativeButton(String text, NegativeClickListener listener) {
		if (!TextUtils.isEmpty(text)) {
			this.negativeText = text;
		} else {
			this.negativeText = activity.getString(R.string.btn_cancel);
		}
		this.negativeListener = listener;
		return this;
	}

	public CommonDialogFragment setPositiveColor(int positiveColor){
		this.positiveColor = positiveColor;
		return this;
	}
	
	public CommonDialogFragment setNegativeColor(int negativeColor){
		this.negativeColor = negativeColor;
		return this;
	}

	public CommonDialogFragment setDialogStyle(int style){
		// The argument is used as the theme; the style is fixed to STYLE_NO_TITLE.
		setStyle(DialogFragment.STYLE_NO_TITLE, style);
		return this;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (this.cancelListener != null) {
			this.cancelListener.onCancel(dialog);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_negative) {
			if (negativeListener != null) {
				negativeListener.onClick(getDialog());
			}
		} else if (v.getId() == R.id.btn_positive) {
			if (positiveListener != null) {
				positiveListener.onClick(getDialog());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Rebuilt by the system (after a rotation, say) without what the setters gave it: closed
		// rather than left empty over the screen.
		if (contentView == null) {
			dismissAllowingStateLoss();
		}
		// Still returns null after dismissing, so no view is created.
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		boolean hasPossitive = false;
		boolean hasNegative = false;
		if (cancelListener != null) {
			// This enables back-press cancel, so onCancel can reach cancelListener.
			this.setCancelable(true);
		}
		TextView dialogTitleTv = view.findViewById(R.id.dialog_title_tv);
		if (!TextUtils.isEmpty(title)) {
			dialogTitleTv.setText(title);
			if (titleColor != 0) {
				dialogTitleTv.setTextColor(titleColor);
			}
		} else {
			dialogTitleTv.setVisibility(View.GONE);
		}

		TextView textMesageTv = view.findViewById(R.id.dialog_text_tv);
		if (!TextUtils.isEmpty(message)) {
			textMesageTv.setText(message);
			// Left gravity overrides whatever the layout sets for the message.
			textMesageTv.setGravity(Gravity.LEFT);
			if (messageColor != 0) {
				textMesageTv.setTextColor(messageColor);
			}
		} else {
			textMesageTv.setVisibility(View.GONE);
		}
		
		View buttonsLayout = view.findViewById(R.id.buttons_layout);
		// The button row starts hidden and is shown only when a button has text.
		buttonsLayout.setVisibility(View.GONE);
		Button negativeBtn = view.findViewById(R.id.btn_negative);
		if(!TextUtils.isEmpty(negativeText)){
			buttonsLayout.setVisibility(View.VISIBLE);
			hasNegative = true;
			negativeBtn.setVisibility(View.VISIBLE);
			negativeBtn.setText(negativeText);
			negativeBtn.setOnClickListener(this);

			if(negativeColor != 0) {
				negativeBtn.setTextColor(negativeColor);
			}
		}else{
			negativeBtn.setVisibility(View.GONE);
		}

		Button possitiveBtn = view.findViewById(R.id.btn_positive);
		if(!TextUtils.isEmpty(positiveText)){
			buttonsLayout.setVisibility(View.VISIBLE);
			hasPossitive = true;
			possitiveBtn.setVisibility(View.VISIBLE);
			possitiveBtn.setText(positiveText);
			possitiveBtn.setOnClickListener(this);

			if(positiveColor != 0) {
				possitiveBtn.setTextColor(positiveColor);
			}
		}else{
			possitiveBtn.setVisibility(View.GONE);
		}

		View horizentalDividerView = view.findViewById(R.id.horizontal_divider);
		View verticalDividerView = view.findViewById(R.id.vertical_divider);

		// Both buttons show both dividers. Only the positive button shows neither divider. Only
		// the negative button shows the horizontal divider alone. No buttons hides the horizontal
		// divider and leaves the row hidden.
		if(hasPossitive){
			if(hasNegative){
				horizentalDividerView.setVisibility(View.VISIBLE);
				verticalDividerView.setVisibility(View.VISIBLE);
			}else{
				horizentalDividerView.setVisibility(View.GONE);
				verticalDividerView.setVisibility(View.GONE);
			}
			buttonsLayout.setVisibility(View.VISIBLE);
		}else{
			if(hasNegative){
				horizentalDividerView.setVisibility(View.VISIBLE);
				buttonsLayout.setVisibility(View.VISIBLE);
				verticalDividerView.setVisibility(View.GONE);
			}else{
				horizentalDividerView.setVisibility(View.GONE);
			}

		}

	}

	public interface NegativeClickListener {
		void onClick(Dialog dialog);
	}

	public interface PositiveClickListener {
		void onClick(Dialog dialog);
	}

}
