/*
 * Shows a single sheet list (to-do, in progress or done), chosen by the "fragment_type" extra,
 * without a bottom bar. onCreate reads the role bits, sets up the toolbar and calls selectTab.
 * selectTab writes the shared SheetFragment.sheetType and swaps a newly created fragment into the
 * container in one transaction. The menu offers the more action and, for the to-do type, batch
 * receive, whose visibility follows MessageEvent counts; a successful batch receive reloads the
 * to-do list.
 */
package com.obtanor.juhan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.fragment.DoingSheetFragment;
import com.obtanor.juhan.fragment.DoneSheetFragment;
import com.obtanor.juhan.fragment.SheetFragment;
import com.obtanor.juhan.fragment.TodoFragment;
import com.obtanor.juhan.listener.eventbus.MessageEvent;
import com.obtanor.juhan.model.bean.SheetItem;
import com.obtanor.juhan.sheet.SheetActions;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.xutil.DataUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Explain 子工单容器（分页面板）
 */
public class MainSheetActivity extends BaseActivity {

    private Toolbar toolbar;
    private MenuItem moreItem;
    private MenuItem batchReceiveItem;

    /**
     * Parsed from the fragment_type string extra: 0 is to-do, 1 is in progress and 2 is done,
     * matching the cases in selectTab.
     */
    private int fragmentType;

    /**
     * Shared by selectTab and showFragment. While a transaction is open, showFragment adds to it
     * without committing; when this is null, showFragment opens, commits and clears its own
     * transaction.
     */
    private FragmentTransaction fragmentTransaction;

    // 页面
    private TodoFragment todoFragment;
    private DoingSheetFragment doingFragment;
    private DoneSheetFragment doneFragment;

    /**
     * Bit 12 is checked only when the type is 0, so the other types never show batch receive.
     */
    private boolean moreMenuEnabled;
    private boolean batchReceiveEnabled;

    @Override
    public void onBackPressed() {
        // Closes the activity instead of popping the fragment back stack that selectTab fills.
        finish();// 点击返回键后，关闭当前activity
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception here, including one from a missing login token, is logged and shown as
            // a toast and skips the remaining steps, so the layout may never be set.
            fragmentType = DataUtil.toInt(getIntent().getStringExtra("fragment_type"));
            moreMenuEnabled = AppSession.isBitSet(loginToken.getRoleRight(), 11);
            if (fragmentType == 0) {
                batchReceiveEnabled = AppSession.isBitSet(loginToken.getRoleRight(), 12);
            }
            setContentView(R.layout.activity_main_sheet);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            // init must run before selectTab, because selectTab sets the toolbar title.
            init();
            selectTab(fragmentType);
        } catch (final Exception e) {
            NetworkErrors.logException(e);
            showToast(e.getMessage(), Gravity.BOTTOM);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        moreItem = menu.findItem(R.id.menu_action_more);
        batchReceiveItem = menu.findItem(R.id.menu_action_batch_receive);
        // 设置可见性
        moreItem.setVisible(moreMenuEnabled);
        batchReceiveItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes on back but still passes the key on to super.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final MessageEvent event) {
        if (event == null) {
            return;
        }
        boolean hasCount = false;
        int count = event.getCount();
        // Negative counts are treated as 0. There is no badge on this screen, so a count of 0 only
        // cancels the notification and hides batch receive.
        if (count < 0) {
            count = 0;
        }
        if (count > 0) {
            hasCount = true;
        } else {
            AppSession.cancelNotification(null);
        }
        if (batchReceiveItem != null && batchReceiveEnabled) {
            // 仅待办页有待办数时显示批量接收
            batchReceiveItem.setVisible((SheetFragment.sheetType == 0 && hasCount));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_action_more) {
            // Always opens TypesActivity, whatever the sheet type.
            openActivity(TypesActivity.class);
        } else if (id == R.id.menu_action_batch_receive) {
            Map<Long, Long> map = todoArriveIds();
            SheetActions.batchReceiveSheets(this, loginToken.getCompanyId(), map, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        selectTab(0);
                    }
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    // 当前待办工单的 sheetId -> arriveId
    private Map<Long, Long> todoArriveIds() {
        // Null unless the current sheet type is 0 and the to-do fragment has a loaded list. A
        // repeated sheet id keeps its last arrive id.
        Map<Long, Long> arriveIds = null;
        if (SheetFragment.sheetType == 0) {
            SheetFragment fragment = todoFragment;
            if (fragment != null && fragment.items != null) {
                arriveIds = new HashMap<>();
                for (SheetItem sheetItem : todoFragment.items) {
                    arriveIds.put(sheetItem.getSheetId(), sheetItem.getArriveId());
                }
            }
        }
        return arriveIds;
    }

    private void showFragment(final Fragment fragment) {
        // 事务为新建时由本方法提交
        boolean commit = false;
        if (fragmentTransaction == null) {
            commit = true;
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
        }
        if (fragment != null) {
            // A fragment that is already added is left in place; otherwise it replaces the
            // container content and is pushed on the back stack under its class name.
            if (!fragment.isAdded()) {
                fragmentTransaction.replace(R.id.viewpager_content, fragment);
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
            }
        }
        if (commit) {
            fragmentTransaction.commit();
            fragmentTransaction = null;
        }
    }

    /**
     * @param fragmentType 切换工单类型
     * @explain 通过tab切换
     */
    private void selectTab(final int fragmentType) {
        // Negative types are ignored.
        if (fragmentType < 0) {
            return;
        }
        try {
            SheetFragment.sheetType = fragmentType;
            if (batchReceiveItem != null && fragmentType != 0) {
                batchReceiveItem.setVisible(false);
            }
            if (fragmentTransaction == null) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
            }
            // Every call builds a new fragment instead of reusing the field, so returning to a
            // type reloads its list. Because the transaction is already open, showFragment only
            // adds to it, and the single commit below covers both replace and show. A type outside
            // 0 to 2 commits an empty transaction.
            switch (fragmentType) {
                case 0:
                    todoFragment = new TodoFragment();
                    showFragment(todoFragment);
                    fragmentTransaction.show(todoFragment);
                    toolbar.setTitle(R.string.nav_act_todo);
                    break;
                case 1:
                    doingFragment = new DoingSheetFragment();
                    showFragment(doingFragment);
                    fragmentTransaction.show(doingFragment);
                    toolbar.setTitle(R.string.nav_act_doing);
                    break;
                case 2:
                    doneFragment = new DoneSheetFragment();
                    showFragment(doneFragment);
                    fragmentTransaction.show(doneFragment);
                    toolbar.setTitle(R.string.nav_act_done);
                    break;
                default:
                    break;
            }
            fragmentTransaction.commit();
            // A committed transaction cannot be reused; the next selection opens a new one.
            fragmentTransaction = null;
        } catch (final Exception e) {
            NetworkErrors.logException(e);
        }
    }

    // 初始化Toolbar
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // 用Toolbar代替ActionBar
        setSupportActionBar(toolbar);
        // 设置Toolbar标题
        toolbar.setTitle(appName);
        // Shows the up arrow in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
