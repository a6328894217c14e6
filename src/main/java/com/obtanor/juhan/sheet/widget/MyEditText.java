/*
 * Builds a labelled input row and switches its EditText between plain, multi-line, password,
 * number, date and location entry through setters called after construction. init inflates the
 * layout and binds the listeners once. The setters then change the fields those listeners read
 * (inputMode, datePattern, locationMode and locationListener), so a later setter changes what a
 * tap on the field or the icon does. Text changes reach the FormItem tag through setTempText, and
 * setNumberRange adds a watcher that first keeps the text within a range.
 */
package com.obtanor.juhan.sheet.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppGlobals;
import com.obtanor.juhan.service.LocationHelper;
import com.obtanor.juhan.sheet.FormItem;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.ToastUtil;
import com.obtanor.sdk.xutil.ViewUtil;

/**
 * Labelled input row. inputMode sets behaviour: 1 whole numbers, 2 decimals, 5 icon opens a date
 * picker, 6 a tap fills in a location, 0 plain text. A tag, when set, must be a FormItem, which
 * receives the current text.
 */
public class MyEditText extends LinearLayout {
    /**
     * Kept from init for toasts, resources and the date picker calls.
     */
    private Context context;
    private View rootView;
    public TextView label;
    public EditText editText;
    public ImageView icon;
    /**
     * Last input type applied to the EditText; init starts it as TYPE_CLASS_TEXT.
     */
    private int inputType;
    /**
     * Read by the field and icon click listeners at tap time; it stays 0 until a setter changes
     * it.
     */
    private int inputMode;
    private boolean hasRange;
    private String datePattern;
    private int locationMode;
    private LocationHelper locationListener;

    public MyEditText(Context context) {
        super(context);
        init(context);
    }

    /**
     * Copies the text into the tag's edited value. An empty value falls back to the field's own text. Any
     * tag that is not a FormItem fails the cast.
     */
    private void setTempText(CharSequence value) {
        // Without a tag, the text is not recorded anywhere.
        if (this.getTag() != null) {
            CharSequence vv = !TextUtils.isEmpty(value) ? value : this.editText.getText();
            ((FormItem) this.getTag()).setEditedValue(vv.toString());
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * The field is made non-focusable, so typing cannot start and the date comes from the picker
     * instead. When inputMode is 5, the icon made visible here also opens a picker. An empty
     * hintText falls back to the default hint.
     */
    public void setDatetimeInputType(int inputMode, String datePattern, CharSequence hintText) {
        this.icon.setVisibility(View.VISIBLE);
        this.inputMode = inputMode;
        this.datePattern = datePattern;
        this.inputType = InputType.TYPE_CLASS_DATETIME;
        editText.setInputType(this.inputType);
        editText.setFocusable(false);
        editText.setCursorVisible(false);
        CharSequence hint = !TextUtils.isEmpty(hintText) ? hintText : "选择日期/时间";
        editText.setHint(hint);

        ViewUtil.bindDatePicker(context, editText, datePattern, null);
    }

    /**
     * Only stores the mode and the helper; the field's click listener does the work, and only when
     * inputMode is 6.
     */
    public void setLocationInputType(int inputMode, int locationMode, LocationHelper locationHelper, CharSequence hintText) {
        this.inputMode = inputMode;
        this.locationMode = locationMode;
        this.locationListener = locationHelper;

        CharSequence hint = !TextUtils.isEmpty(hintText) ? hintText : "点击获取";
        editText.setHint(hint);
        editText.setCursorVisible(false);
        editText.setClickable(false);
        editText.setFocusable(false);
    }

    /**
     * hasSameLine chooses the minimum height: 6 lines when true, 3 otherwise.
     */
    public void setMultilineInputType(boolean hasSameLine) {
        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        editText.setInputType(inputType);
        editText.setSingleLine(false);
        editText.setVerticalScrollBarEnabled(true);
        editText.setMinLines(hasSameLine ? 6 : 3);
        editText.setBackground(context.getResources().getDrawable(R.drawable.bg_edittext));
    }

    /**
     * A mode other than 1 or 2 is still stored, but the previous inputType is applied again. An
     * empty hintText leaves the current hint in place.
     */
    public void setNumberInputType(int inputMode, CharSequence hintText) {
        this.inputMode = inputMode;
        if (inputMode == 1) {
            this.inputType = InputType.TYPE_CLASS_NUMBER;
        } else if (inputMode == 2) {
            this.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
        }
        editText.setInputType(inputType);
        if (!TextUtils.isEmpty(hintText)) {
            editText.setHint(hintText);
        }
    }

    /**
     * The watcher reads inputMode on every change, so the mode set by setNumberInputType picks
     * between the whole-number and decimal checks.
     */
    public void setNumberRange(double min, double max) {
        hasRange = true;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both bounds at 0 turn clamping off, and then only the edited value is updated.
                if (min != 0 || max != 0) {
                    if (s != null && !TextUtils.isEmpty(s.toString().trim())) {
                        if (inputMode == 1) {
                            // Example with range 1..10: typing "15" replaces the text with "10",
                            // turns it red and shows "数值范围: 1 - 10".
                            // A value below min is replaced only when one more digit would pass
                            // max (d * 10 > max), so in 10..100 "1" may still become "15".
                            double d = DataUtil.toInt(s);
                            if (d < min || d > max) {
                                // The casts truncate. For example, a range of 1.5 to 9.9 shows "1
                                // - 9" and clamps to 9.
                                int minInt = (int) min;
                                int maxInt = (int) max;
                                if (d < min && d * 10 > max) {
                                    // setText runs this watcher again with the new text before the
                                    // colour below is set, so the red set afterwards is the colour
                                    // that remains.
                                    editText.setText(String.valueOf(minInt));
                                } else if (d > max) {
                                    editText.setText(String.valueOf(maxInt));
                                }
                                editText.setTextColor(Color.RED);
                                ToastUtil.show(context, String.format("数值范围: %d - %d", minInt, maxInt));
                            } else {
                                editText.setTextColor(Color.BLACK);
                            }
                        } else if (inputMode == 2) {
                            double d = DataUtil.toDouble(s);
                            if (d < min || d > max) {
                                if (d < min && d * 10 > max) {
                                    // String.valueOf on a double keeps the decimal point, so with
                                    // a max of 2 the text becomes "2.0".
                                    editText.setText(String.valueOf(min));
                                } else if (d > max) {
                                    editText.setText(String.valueOf(max));
                                }
                                editText.setTextColor(Color.RED);
                                // With %f the message shows six decimals, for example "0.500000 -
                                // 2.000000" for 0.5 to 2.
                                ToastUtil.show(context, String.format("数值范围: %f - %f", min, max));
                            } else {
                                editText.setTextColor(Color.BLACK);
                            }
                        }
                    }
                }
                // Runs for every change: in range, out of range, or with clamping off.
                setTempText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setPwdInputType(boolean hasSameLine) {
        if (hasSameLine) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else {
            inputType = InputType.TYPE_CLASS_TEXT;
        }
        editText.setInputType(inputType);
    }

    public MyEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context ctx) {
        context = ctx;
        // Views are found only after inflating, and bindListeners runs last because it needs
        // label, editText and icon to be set.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_edittext, this);
        label = rootView.findViewById(R.id.label);
        editText = rootView.findViewById(R.id.text);
        icon = rootView.findViewById(R.id.icon);
        inputType = InputType.TYPE_CLASS_TEXT;
        // Stays single-line until setMultilineInputType turns this off.
        editText.setSingleLine(true);

        inputMode = 0;
        bindListeners();
    }

    public void setLabel(CharSequence text) {
        label.setText(text);
    }

    private void bindListeners() {
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Labels of 12 characters or fewer do nothing on tap; longer ones show their full
                // text in a toast.
                if (label.getText().length() > 12) {
                    ToastUtil.show(context, label.getText().toString());
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Location mode 6: start() runs first, then the stored AppGlobals values are read
                // at once. locationMode 1 gives "lat,lng", e.g. "30.5,114.3"; 2 gives the address.
                // With nothing stored, the field is set to "".
                if (inputMode == 6) {
                    try {
                        if (locationListener != null) {
                            locationListener.start();
                        }
                        String location = "";
                        if (locationMode == 1) {
                            // Both coordinates must be non-zero; a value of exactly 0 on either
                            // one counts as missing.
                            if (AppGlobals.latitude != 0 && AppGlobals.longitude != 0) {
                                location = AppGlobals.latitude + "," + AppGlobals.longitude;
                            }
                        } else if (locationMode == 2) {
                            if (!TextUtils.isEmpty(AppGlobals.address)) {
                                location = AppGlobals.address;
                            }
                        }
                        editText.setText(location);
                    } catch (Exception e) {
                        // Any failure from the helper or from setText is shown as a toast with the
                        // exception's message.
                        ToastUtil.show(context, e.getMessage());
                    }
                }
            }
        });
        if (!hasRange) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence value, int start, int before, int count) {
                    setTempText(value);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // Taps do nothing unless the row is in date mode 5 and the field is enabled; any exception
        // from the picker is dropped.
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (inputMode == 5 && editText.isEnabled()) {
                        ViewUtil.showDatePicker(context, editText, datePattern, null);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
