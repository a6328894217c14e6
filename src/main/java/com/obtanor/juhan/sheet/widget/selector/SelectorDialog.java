/*
 * A DialogFragment that lists a SelectorAdapter's items in a RecyclerView between a cancel and a
 * confirm button. create inflates the content view from the activity at once, so the button
 * setters can write label text into it before the dialog is shown, and onCreateView returns that
 * same view. A button tap goes to onClick, which passes the current Dialog to the matching
 * listener; nothing here closes the dialog on a tap, so a listener must dismiss or cancel it.
 * Dialogs are built non-cancelable, so back presses and outside taps do not close them.
 */
package com.obtanor.juhan.sheet.widget.selector;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;

public class SelectorDialog extends DialogFragment implements View.OnClickListener {

	private FragmentActivity activity;

	private View contentView;

	private CancelListener cancelListener;
	private ConfirmListener confirmListener;

	private SelectorAdapter adapter;

	public static SelectorDialog newInstance(FragmentActivity fragmentActivity) {
		return create(fragmentActivity, SelectorDialog.class.getSimpleName(), null);
	}

	/**
	 * setActivity has to run before setContentLayout, because inflation uses the stored activity;
	 * setTheme(0) selects the no-title style with the default theme.
	 */
	public static SelectorDialog create(FragmentActivity fragmentActivity, String tag, Bundle args) {
		SelectorDialog iosDialog = new SelectorDialog();
		iosDialog.setActivity(fragmentActivity);
		iosDialog.setTitle(tag);
		iosDialog.setArguments(args);
		iosDialog.setCancelable(false);
		iosDialog.setTheme(0);
		iosDialog.setContentLayout(R.layout.widget_selector_fragment);

		return iosDialog;
	}

	private void setActivity(FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		dialog.cancel();
	}

	/**
	 * Dispatches by the tapped button's id; with no listener registered for that button the tap
	 * does nothing and the dialog stays open.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_negative) {
			if (cancelListener != null) {
				cancelListener.onCancelClick(getDialog());
			}
		} else if (v.getId() == R.id.btn_positive) {
			if (confirmListener != null) {
				confirmListener.onConfirmClick(getDialog());
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The window background is cleared so only the content layout's own drawing is visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Returns the view inflated in create rather than inflating here, so the view is built
		// only once per instance. One restored after its activity was recreated has neither view,
		// adapter nor listeners, so it is closed.
		if (contentView == null) {
			dismissAllowingStateLoss();
		}
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// With no adapter the list stays empty, but both buttons are still wired below.
		if (adapter != null) {
			RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
			LinearLayoutManager linearlLayoutManager = new LinearLayoutManager(activity);
			linearlLayoutManager.setSmoothScrollbarEnabled(true);
			linearlLayoutManager.setAutoMeasureEnabled(true);
			recyclerView.setLayoutManager(linearlLayoutManager);
			recyclerView.setHasFixedSize(true);
			recyclerView.setNestedScrollingEnabled(false);
			recyclerView.setAdapter(adapter);
		}

		Button negativeButton = view.findViewById(R.id.btn_negative);
		Button positiveButton = view.findViewById(R.id.btn_positive);
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
	}

	public SelectorDialog setTheme(int theme) {
		setStyle(DialogFragment.STYLE_NO_TITLE, theme);
		return this;
	}

	/**
	 * Inflated with no parent, so the attach flag has no effect; a second call replaces the view,
	 * dropping button labels set on the old one.
	 */
	public SelectorDialog setContentLayout(int layout) {
		this.contentView = LayoutInflater.from(activity).inflate(layout, null, true);
		return this;
	}

	public SelectorDialog setAdapter(SelectorAdapter adapter) {
		this.adapter = adapter;
		return this;
	}

	/**
	 * An empty title falls back to the standard OK string. The content view must already exist,
	 * which create ensures.
	 */
	public SelectorDialog setPositiveButton(String title, final ConfirmListener confirmListener) {
		if (TextUtils.isEmpty(title)) {
			title = activity.getString(R.string.btn_ok);
		}
		((Button) contentView.findViewById(R.id.btn_positive)).setText(title);
		this.confirmListener = confirmListener;
		return this;
	}

	public SelectorDialog setNegativeButton(String title, final CancelListener cancelListener) {
		if (TextUtils.isEmpty(title)) {
			title = activity.getString(R.string.btn_cancel);
		}
		((Button) contentView.findViewById(R.id.btn_negative)).setText(title);
		this.cancelListener = cancelListener;
		return this;
	}

	/**
	 * Both callbacks receive getDialog(), so they can close the dialog with cancel or dismiss.
	 */
	public interface CancelListener {
		void onCancelClick(Dialog dialog);
	}

	public interface ConfirmListener {
		void onConfirmClick(Dialog dialog);
	}

	private void setTitle(String title) {
	}

}
