/*
 * Hosts the receiver picker: a department list and a ReceiverFragment for the chosen department,
 * swapped in on each department click. Rights bits in the login token decide whether all cached
 * departments are listed or only the user's own, and whether ticks in one department survive a
 * switch to another. Selections come back from the fragment as type 301 events. From these the
 * activity rebuilds the user-id-to-token map and the comma-joined names text, then enables or
 * disables the done and reselect buttons. Confirming done posts a type 302 event with the operate
 * code, the track flag, the multiple-department flag and the token map; back posts the same event
 * with null data.
 */
package com.obtanor.juhan.activity.receivers;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.listener.eventbus.ReceiverEvent;
import com.obtanor.juhan.model.bean.ViewDeptUser;
import com.obtanor.juhan.sheet.SheetActions;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.xutil.DialogUtil;
import com.obtanor.sdk.xwidget.loading.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SheetReceiverActivity  extends BaseActivity {
    public static String EXTRA_ONLY_JOBS = "only_jobs_can_receive";
    public static String EXTRA_SHOW_VIEW_TRACK = "show_view_track";
    public static String EXTRA_NEED_TRACK = "need_track";
    public static String EXTRA_OPERATE_CODE = "operate_code";
    /**
     * Static so that DepartmentAdapter can read it for the highlight. Being static, it carries
     * over from one instance of this activity to the next, and showDepts opens that position while
     * isFirstShow is true.
     */
    public static int selectedDeptPosition;
    private ReceiverFragment receiverFragment;
    private ListView deptList;
    private TextView doneButton;
    private CheckBox trackCheckBox;
    private ImageView backButton, reselectButton;
    private EditText selectedText;
    private boolean showViewTrack;
    private boolean needTrack;
    private String onlyJobs;
    private String receiverNames;
    private int operateCode;
    private List<DepartmentItem> depts;
    private DepartmentAdapter deptAdapter;
    /**
     * User id to the "platform,token" string of each ticked receiver, rebuilt on every 301 event.
     * While it is null or empty, done and reselect stay disabled.
     */
    private Map<Long, String> receiverTokens;
    private Map<Long, List<ReceiverItem>> selectedReceivers;
    /**
     * True when the ticked receivers span more than one department; it is only updated when the
     * selection map is non-empty.
     */
    private boolean multipleSend;
    //是否能全选
    //是否只能当前部门
    //是否能选多个
    private boolean canSelectAll, canSelectDeptsOnly, canSelectDepts;
    /**
     * Chooses between the remembered position and position 0 in showDepts, and gates
     * resetSelection.
     */
    private boolean isFirstShow = true;

    /**
     * Handles message codes -1, 0 and 1; the retry button hands this handler to
     * SheetActions.loadDeptUsers. Code 1 sets depts to null, so showDepts rebuilds it from the
     * session.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    //获取数据失败
                    loadingLayout.showError();
                    break;
                case 0:
                    loadingLayout.showEmpty();
                    break;
                case 1:
                    depts = null;
                    showDepts();
                    break;
            }
        }
    };

    /***
     * 初始化数据
     */
    private void initData() {
        // setTooltipText exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            reselectButton.setTooltipText("重新选择");
        }
        //是否能选择全部
        this.canSelectAll = AppSession.isBitSet(loginToken.getRoleRight(), 18);
        //是否能选择当前部门
        if (this.canSelectAll) {
            this.canSelectDeptsOnly = true;
        } else {
            this.canSelectDeptsOnly = AppSession.isBitSet(loginToken.getRoleRight(), 17);
        }

        //是否能选择其他部门
        this.canSelectDepts = this.canSelectAll || this.canSelectDeptsOnly;
        depts = AppSession.getDepartments();
        Map<Long, List<ViewDeptUser>> deptUsers = AppSession.getDeptUsersByDept();
        // Both caches must be non-empty. Otherwise the error view is shown, and its retry reloads
        // through messageHandler.
        if (depts != null && depts.size() != 0 && deptUsers != null && deptUsers.size() != 0) {
            //显示部门列表
            showDepts();
        } else {
            //获取数据失败
            loadingLayout.showError();
        }
    }

    /***
     * 加载控件事件
     */
    private void bindListeners() {
        //***添加加载控件点击事件
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新获取数据
                SheetActions.loadDeptUsers(messageHandler);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        deptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Set before notifyDataSetChanged so that the adapter draws the highlight on the
                // clicked row.
                selectedDeptPosition = position;
                try {
                    deptAdapter.notifyDataSetChanged();
                    showDeptFragment(position);
                } catch (Exception e) {
                }
            }
        });
        reselectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    selectedText.setText("");
                    // Clearing both maps before rebuilding resets every department's checks,
                    // because the new fragment reads selectedReceivers. The rebuild ends in
                    // updateButtons, which disables done and reselect again.
                    receiverNames = "";
                    if (receiverTokens != null && receiverTokens.size() > 0)
                        receiverTokens.clear();
                    if (selectedReceivers != null && selectedReceivers.size() > 0)
                        selectedReceivers.clear();
                    showDepts();
                } catch (Exception e) {
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String message = "确定已选好接收人";
                    // Codes 1 and 3 add a different ending to the question; any other code,
                    // including the default -1, keeps the base text.
                    if (operateCode == 1) {
                        message += "并发起工单？";
                    } else if (operateCode == 3) {
                        message += "并流转工单？";
                    }
                    DialogUtil.showConfirmCancelDialog(SheetReceiverActivity.this, true,
                            getResources().getString(R.string.app_name),
                            message, 0, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // Posts the current token map as the 302 result, then closes.
                                    sendResult(receiverTokens);
                                    finish();
                                }
                            });
                } catch (Exception e) {
                }
            }
        });
    }

    /***
     * 初始化布局
     */
    private void initViews() {
        deptList = (ListView) findViewById(R.id.rv_dept);
        backButton = (ImageView) findViewById(R.id.iv_back);
        doneButton = (TextView) findViewById(R.id.tv_done);
        reselectButton = (ImageView) findViewById(R.id.iv_reselect);
        trackCheckBox = (CheckBox) findViewById(R.id.cb_track);
        trackCheckBox.setChecked(needTrack);
        trackCheckBox.setVisibility(showViewTrack ? View.VISIBLE : View.GONE);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        loadingLayout.showLoading();
        selectedText = (EditText) findViewById(R.id.et_selected);
        selectedText.setTextColor(getResources().getColor(R.color.darkGrayMore));
        selectedText.setCursorVisible(false);
        // With focus and the key listener turned off, the field only displays the names: it cannot
        // be edited and does not bring up the keyboard.
        selectedText.setFocusable(false);
        selectedText.setFocusableInTouchMode(false);
        selectedText.setKeyListener(null);
    }

    /**
     * Acts only once isFirstShow is false: it rewinds the static position to 0 and scrolls the
     * list there.
     */
    private void resetSelection() {
        if (!isFirstShow) {

            selectedDeptPosition = 0;
            try {
                deptList.setSelection(selectedDeptPosition);
                deptList.smoothScrollToPosition(selectedDeptPosition);
            } catch (Exception e) {
            }
        }
    }

    private void showDepts() {
        try {
            // Rebuilt from the session as copies of every department, or as the login's own
            // department only, depending on canSelectDepts.
            if (depts == null) {
                List<DepartmentItem> deptList = AppSession.getDepartments();
                if (deptList == null || deptList.size() <= 0) {
                    loadingLayout.showError();
                    return;
                }
                depts = new ArrayList<>();
                if (canSelectDepts) {
                    for (DepartmentItem dept : deptList) {
                        depts.add(new DepartmentItem(dept.getId(), dept.getName()));
                    }
                } else {
                    DepartmentItem dept = new DepartmentItem(loginToken.getDeptId(), loginToken.getDeptName());
                    depts.add(dept);
                }
            }

            if (depts == null || depts.size() <= 0) {
                loadingLayout.showEmpty();
                return;
            }

            // depts may already hold the full cached list from initData. Without
            // department rights it is cut down to the user's own department, and the position is
            // reset so index 0 is valid.
            if (!canSelectDepts && depts.size() > 1) {
                SheetReceiverActivity.selectedDeptPosition = 0;
                depts = new ArrayList<>();
                DepartmentItem dept = new DepartmentItem(loginToken.getDeptId(), loginToken.getDeptName());
                depts.add(dept);
            }

            deptAdapter = new DepartmentAdapter(SheetReceiverActivity.this, depts);
            deptList.setAdapter(deptAdapter);
            // On first show the remembered position is used, and showDeptFragment falls back to 0
            // if it is out of range; otherwise the first department opens.
            if (isFirstShow) {
                showDeptFragment(selectedDeptPosition);
            } else {
                showDeptFragment(0);
            }

            loadingLayout.showContent();
        } catch (Exception e) {
            NetworkErrors.logException(e);
        } finally {
            // Keeps the buttons in step with receiverTokens even when building the list throws.
            updateButtons();
        }
    }

    private void updateButtons() {
        // Done and reselect are enabled together, only when at least one token is held.
        if (receiverTokens == null || receiverTokens.size() == 0) {
            doneButton.setEnabled(false);
            doneButton.setBackgroundColor(Color.LTGRAY);
            reselectButton.setEnabled(false);
            reselectButton.setImageDrawable(getDrawable(R.drawable.ic_sync_gray));
        } else {
            doneButton.setEnabled(true);
            doneButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            reselectButton.setEnabled(true);
            reselectButton.setImageDrawable(getDrawable(R.drawable.ic_sync_white));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // super.onBackPressed runs first, then the 302 event goes out with null data, so
            // whoever handles it gets no tokens.
            sendResult(null);
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheet_receiver);
        try {
            // Extras are read before initViews, which applies needTrack and showViewTrack
            // to the checkbox.
            needTrack = getIntent().getBooleanExtra(EXTRA_NEED_TRACK, false);
            showViewTrack = getIntent().getBooleanExtra(EXTRA_SHOW_VIEW_TRACK, false);
            onlyJobs = getIntent().getStringExtra(EXTRA_ONLY_JOBS);
            // -1 when the caller passes no code.
            operateCode = getIntent().getIntExtra(EXTRA_OPERATE_CODE, -1);

            // initData must come after initViews and bindListeners: it may show the list or the
            // error view straight away, and that error view's retry needs its listener.
            initViews();
            bindListeners();
            initData();
        } catch (Exception e) {
            loadingLayout.showError();
            NetworkErrors.logException(e);

        } finally {
            if (selectedText != null)
                hideKeyboard(selectedText);
            // Runs even after a failure, so done and reselect start out disabled until a selection
            // arrives.
            updateButtons();
        }
    }

    @Override
    protected void onDestroy() {
        resetSelection();
        super.onDestroy();
    }

    // 接收人选择变更事件
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onReceiverEvent(ReceiverEvent event) {
        // Only type 301 is handled; a 302 event that reaches this method is dropped here.
        if (event == null) return;
        if (event.getType() != 301) return;
        StringBuilder sb = new StringBuilder();
        if (event.getData() != null) {
            // The fragment's map replaces the field; a null payload keeps the previous map.
            selectedReceivers = (Map<Long, List<ReceiverItem>>) event.getData();
        }
        if (receiverTokens == null) {
            receiverTokens = new HashMap<>();
        } else {
            receiverTokens.clear();
        }
        if (selectedReceivers != null && selectedReceivers.size() > 0) {
            int deptCount = 0;
            // Example: department 1 with A and B ticked and department 2 with C ticked give the
            // names A, B and C joined by commas in map order, three tokens, and multipleSend true.
            // Departments with empty lists are skipped and not counted.
            for (Long key : selectedReceivers.keySet()) {
                List<ReceiverItem> receivers = selectedReceivers.get(key);
                if (receivers == null || receivers.size() <= 0) continue;
                deptCount++;
                for (ReceiverItem receiver : receivers) {
                    if (TextUtils.isEmpty(receiver.getName())) {
                        sb.append(receiver.getAccount());
                        sb.append(",");
                    } else {
                        sb.append(receiver.getName());
                        sb.append(",");
                    }
                    // Keyed by user id, so a user ticked in two departments appears twice in the
                    // names but holds one token.
                    receiverTokens.put(receiver.getId(), receiver.getToken());
                }
            }
            // When the map is empty this line is skipped and the previous value stays.
            multipleSend = deptCount > 1;
        }
        if (sb.length() > 0) {
            // Drops the trailing comma.
            receiverNames = sb.substring(0, sb.length() - 1);
        } else {
            receiverNames = "";
        }
        selectedText.setText(receiverNames);
        updateButtons();
    }

    private void showDeptFragment(int position) {
        if (selectedReceivers == null) {
            selectedReceivers = new HashMap<>();
        }

        // Without select-all rights, any earlier selection is cleared before another department is
        // shown, so ticks stay within one department. With the right, the same map is passed on
        // and earlier ticks persist.
        if (!canSelectAll && selectedReceivers != null && selectedReceivers.size() > 0) {
            selectedReceivers.clear();
            if (receiverTokens != null) {
                receiverTokens.clear();
            }
            receiverNames = "";
            selectedText.setText("");
            updateButtons();
        }

        if (depts == null || depts.size() <= 0) {
            return;
        }
        // An out-of-range position, such as a remembered 4 after the list was cut to one
        // department, falls back to 0 and also resets the static position.
        if (position >= depts.size()) {
            position = selectedDeptPosition = 0;
        }
        DepartmentItem dept = depts.get(position);
        // A new fragment every time; department id 0 is used if the item is null.
        receiverFragment = ReceiverFragment.newInstance(dept != null ? dept.getId() : 0, selectedReceivers, onlyJobs);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (transaction == null) return;
        // A fragment just made by newInstance is not yet added, so replace always runs here.
        // commit schedules the swap rather than doing it at once.
        if (receiverFragment != null && !receiverFragment.isAdded()) {
            transaction.replace(R.id.frag_container, receiverFragment);
        }
        transaction.commit();
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Type 302 carries the final choice: done passes the token map and back passes null. It reads
     * trackCheckBox, so it relies on initViews having run.
     */
    private void sendResult(Map<Long, String> receiverTokens) {
        ReceiverEvent event = new ReceiverEvent<>();
        event.setType(302);
        event.setOperateCode(operateCode);
        event.setTrack(trackCheckBox.isChecked());
        event.setMultipleSend(multipleSend);
        event.setData(receiverTokens);
        EventBus.getDefault().post(event);
    }

}
