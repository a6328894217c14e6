/*
 * Runs the five-tab home screen: a bottom navigation bar swaps the to-do, in-progress, done, paper
 * and mine fragments into one container, and the toolbar menu shows the more and batch-receive
 * actions gated by role bits. onCreate reads the role bits, builds the bar and starts background
 * work (upgrade check, push registration, location, crash upload) and the UDP link, and the
 * keep-alive service is started whether or not those steps fail. The static
 * SheetFragment.sheetType is shared state: tab selection writes it, and the menu handlers, the
 * message-event handler and selectNavTab read it. onDestroy undoes the startup work and marks
 * AppSession initialized, so the next start stops the old UDP link.
 */
package com.obtanor.juhan.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.bumptech.glide.Glide;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.crash.CrashHandler;
import com.obtanor.juhan.fragment.DoingSheetFragment;
import com.obtanor.juhan.fragment.DoneSheetFragment;
import com.obtanor.juhan.fragment.MineFragment;
import com.obtanor.juhan.fragment.PaperFragment;
import com.obtanor.juhan.fragment.SheetFragment;
import com.obtanor.juhan.fragment.TodoFragment;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.listener.eventbus.MessageEvent;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.model.bean.SheetItem;
import com.obtanor.juhan.paper.PaperTypeActivity;
import com.obtanor.juhan.service.GrayService;
import com.obtanor.juhan.sheet.SheetActions;
import com.obtanor.juhan.socket.udp.UdpUtil;
import com.obtanor.juhan.util.LocationHelper;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.util.ResourceCleaner;
import com.obtanor.juhan.util.UpgradeChecker;
import com.obtanor.sdk.net.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Explain 底部导航栏容器(点击相应的导航进行内容容器切换)
 */
public class MainActivity extends BaseActivity {

	// 底部导航栏
	private static BottomNavigationBar bottomNavigationBar;
    /**
     * These three are static, so they outlive an activity instance. resetAndRecreate nulls them
     * before recreate so that the rebuilt activity creates new ones, and the batch-receive handler
     * nulls the to-do fragment so its list is loaded again.
     */
    public static TodoFragment todoFragment;
    public static DoingSheetFragment doingFragment;
    public static DoneSheetFragment doneFragment;
    /**
     * Instance fields, unlike the three sheet fragments; each is created the first time tab 3 or
     * tab 4 is selected.
     */
    private PaperFragment paperFragment;
    private MineFragment mineFragment;

	private MenuItem moreItem;
	private MenuItem batchReceiveItem;
	private Toolbar toolbar;
	private TextBadgeItem badge;

	private FragmentManager fragmentManager;

	private Intent grayServiceIntent;

    /**
     * Read by onCreateOptionsMenu, updateMenuVisibility and onMessageEvent to decide visibility
     * only; onOptionsItemSelected does not check them again.
     */
    private boolean moreMenuEnabled;
	private boolean batchReceiveEnabled;
	// 标识用于xg push成功后上传token
	private boolean pushTokenRequested;

	/**
	 * Time of the last back press that showed the exit hint. Because it starts at 0, the first
	 * press always shows the hint.
	 */
	private long lastBackPressTime = 0;

    /**
     * 停止灰色保活服务
     */
    private void stopGrayService() {
        // Stops the service through its static stop first. stopService is then called only if
        // startGrayService has created the intent, and any failure from it is ignored.
        GrayService.stop();
        if (grayServiceIntent != null) {
            try {
                stopService(grayServiceIntent);
            } catch (final Exception e) {
            }
        }
    }

	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Dismisses a non-secure keyguard when this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// A failure in any step skips the steps after it; the failure is logged and shown as a
		// bottom toast.
		try {
            // 根据角色权限设置菜单可用性
            initRoleRights();
            // 底部悬浮条
            initBottomNav();
            startBackgroundTasks();
            // After startBackgroundTasks, whose disconnect of a previous session's link would
            // otherwise close this one.
            UdpUtil.getInstance().startIfLoggedIn();
		} catch (final Exception e) {
            NetworkErrors.logException(e);
			showToast(e.getMessage(), Gravity.BOTTOM);
		} finally {
            // Runs whether setup succeeded or failed.
            startGrayService();
		}
	}

	private void initRoleRights() {
		// Bit 11 of the role right enables the more action and bit 12 enables batch receive. With
		// no token, both keep their false default, which keeps both menu items hidden.
		LoginToken token = loginToken;
		if (token != null) {
			moreMenuEnabled = AppSession.isBitSet(token.getRoleRight(), 11);
			batchReceiveEnabled = AppSession.isBitSet(loginToken.getRoleRight(), 12);
		}
	}

	/**
	 * @explain 开启灰色保活服务
	 */
	private void startGrayService() {
		try {
			// The intent is kept so that stopGrayService can stop the same service; failures to
			// start it are swallowed.
			if (grayServiceIntent == null) {
				grayServiceIntent = new Intent(getApplicationContext(), GrayService.class);
			}
			startService(grayServiceIntent);
		} catch (final Exception e) {
		}
	}

    /**
     * 在后台执行版本检查、推送注册、定位和崩溃文件上传
     */
    private void startBackgroundTasks() {
        // Runs on the calling thread before the task is queued, so an old link is already stopped
        // when onCreate starts the new one.
        disconnectUdpIfNeeded();
        // The four steps run in order off the main thread. An exception in one skips the steps
        // after it and is only logged.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // 新版本更新检查
                    UpgradeChecker.checkUpgrade(MainActivity.this);
                    // Xg Push 注册
                    registerXgPush();
                    // 开启地址定位
                    LocationHelper.startLocation(true, 0L);
                    // 上传崩溃文件
                    CrashHandler.getInstance().uploadPendingCrashFiles();
                } catch (final Exception e) {
                    NetworkErrors.logException(e);
                }
                return null;
            }

        }.execute();
    }

    /**
     * @explain 断开已连接的UDP
     */
    private void disconnectUdpIfNeeded() {
        // releaseResources sets this flag when an instance is destroyed. The first onCreate or
        // onStart after that stops the leftover UDP link and clears the flag, so later calls do
        // nothing.
        if (AppSession.isInitialized()) {
            UdpUtil.getInstance().stop();
            AppSession.setInitialized(false);
        }
    }

	/**
	 * @param position 要选中的导航位置，未传时选中当前工单类型
	 * @explain 切换底部导航选中项
	 */
	public static void selectNavTab(int... position) {
	    // The bar is static and assigned only in initBottomNav, so calls made before any instance
	    // has built it are ignored.
	    if (bottomNavigationBar == null) {
	        return;
        }
		try {
		    // With no argument, the tab for the current SheetFragment.sheetType is selected again;
		    // with arguments, only the first one is used. Exceptions are logged.
		    if (position == null || position.length == 0) {
                bottomNavigationBar.selectTab(SheetFragment.sheetType);
            } else {
                bottomNavigationBar.selectTab(position[0]);
            }
		} catch (final Exception e) {
		    NetworkErrors.logException(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        moreItem = menu.findItem(R.id.menu_action_more);
        batchReceiveItem = menu.findItem(R.id.menu_action_batch_receive);
        // 设置可见性
        moreItem.setVisible(moreMenuEnabled);
        // Batch receive starts hidden; onMessageEvent shows it once a to-do count arrives.
        batchReceiveItem.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSyncEvent(final DataSyncEvent event) {
        // Events without the flag are dropped. Type 101 rebuilds the whole activity, and type 200
        // reaches the mine tab only if that tab has been created; exceptions are swallowed.
        if (event == null || !event.isFlag()) {
            return;
        }
        try {
            if (event.getType() == 101) {
                resetAndRecreate();
            } else if (event.getType() == 200 && mineFragment != null) {
                mineFragment.onDataSyncEvent(event);
            }
        } catch (final Exception e) {
        }
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

	// 页面销毁时释放资源
	private void releaseResources() {
		try {
			// The offline notice goes out over UDP only when a user is logged in and the
			// "shown_once_offline" preference is false or unset.
			if (prefs != null && !prefs.getBoolean("shown_once_offline", false) && loginToken != null) {
				UdpUtil.getInstance().sendOffline();
			}
			Glide.get(getApplicationContext()).clearMemory();
		} catch (final Exception e) {
		}
		// These run even if the offline send or the Glide cleanup throws.
		ResourceCleaner.release();
		LocationHelper.stopLocation();
		stopGrayService();
		// Marks the UDP link for shutdown by the next disconnectUdpIfNeeded, in a new instance or
		// on a later start.
		AppSession.setInitialized(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断时间间隔
            if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
                lastBackPressTime = System.currentTimeMillis();
                showToast("再按一次退出" + getString(R.string.app_name));
            } else {
                // 关闭所有打开的窗口，并退出
                ActivityStack.finishAll();
                finish();
                System.gc();
                System.exit(0);
            }
            // The back key never reaches super.onKeyDown. The home key does reach it, after the
            // task is moved to the back.
            return false;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			moveTaskToBack(false);
		}
        return super.onKeyDown(keyCode, event);
	}

	// 重置工单列表并重建页面
	private void resetAndRecreate() {
        // Because the three sheet fragments are static, they would survive recreate. Clearing them
        // along with the two instance fragments makes the rebuilt activity create fresh ones.
        todoFragment = null;
        doingFragment = null;
        doneFragment = null;
        mineFragment = null;
		paperFragment = null;
		recreate();
	}

	@Override
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onMessageEvent(final MessageEvent event) {
		if (event == null) {
			return;
		}
		// POSTING mode runs this on whatever thread posted the event, and the badge and menu item
		// are changed on that thread. A count of 5 shows "5" on the to-do tab; 0 or a negative
		// count hides the badge and cancels the notification.
		int count = event.getCount();
		boolean hasCount = (count > 0);
		// 有数量时显示角标，否则隐藏
		if (hasCount) {
			badge.show();
			badge.setText(String.valueOf(count));
		} else {
			badge.hide();
			AppSession.cancelNotification(null);
		}
        // The item appears only after the menu exists and role bit 12 is set.
        if (batchReceiveItem != null && batchReceiveEnabled) {
            // 仅待办页有待办数时显示批量接收
            batchReceiveItem.setVisible((SheetFragment.sheetType == 0 && hasCount));
        }
	}

	/**
     * @explain 不是任务栈根时，将当前任务移到前台
	 */
	@Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
		// The task is brought to the front only for REORDER_TO_FRONT intents, and only when this
		// activity is not the task root. Errors are ignored.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) > 0) {
			if (!isTaskRoot()) {
				try {
					ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
				} catch (final Exception e) {
                }
            }
        }
        // Replaces the stored intent, so later getIntent calls, such as registerXgPush's
        // push_token lookup, see the new extras.
        setIntent(intent);
    }

	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();
        if (id == R.id.menu_action_more) {
            // Tab 3 (paper) opens its own type picker; every other tab opens TypesActivity.
            if (SheetFragment.sheetType == 3) {
                openActivity(PaperTypeActivity.class);
            } else {
                openActivity(TypesActivity.class);
            }
        } else if (id == R.id.menu_action_batch_receive) {
            // The map is null unless the to-do tab is showing a loaded list, and it is passed on
            // to batchReceiveSheets as it is.
            Map<Long, Long> map = todoArriveIds();
            SheetActions.batchReceiveSheets(this, loginToken.getCompanyId(), map, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        // A new to-do fragment, so the list is loaded again without the received
                        // sheets.
                        todoFragment = null;
                        selectNavTab(0);
                    }
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }
	
	// 当前待办工单的 sheetId -> arriveId
    private Map<Long, Long> todoArriveIds() {
        // Returns null when the current tab is not 0 or when the to-do fragment or its items are
        // missing. Keys are sheet ids, so a repeated sheet id keeps the arrive id of its last
        // item.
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

	@Override
    protected void onPause() {
        // The push service is told before super.onPause runs.
        notifyPushStopped();
        super.onPause();
	}

	/**
	 * @param fragment 要显示在中间容器的Fragment
	 * @param transaction 本次切换使用的事务
	 * @explain 替换内容容器中的Fragment，以类名加入回退栈
	 */
    private void switchFragment(Fragment fragment, FragmentTransaction transaction) {
        // A null fragment leaves the transaction uncommitted.
        if (fragment == null) {
            return;
        }
        // fragment类名
        String fragmentName = fragment.getClass().getName();
        transaction.replace(R.id.nav_viewpager_content, fragment);
        // Each switch is pushed on the back stack under the fragment's class name, so the same
        // name can appear more than once.
        transaction.addToBackStack(fragmentName);
        transaction.commit();
    }

	@Override
    protected void onResume() {
        super.onResume();
		handlePushOpen();
    }

	@Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	@Override
    protected void onStart() {
		// Called before super.onStart. A link marked by a destroyed instance is stopped and the
		// caches are reloaded first; failures in either step are swallowed.
		disconnectAndLoadCaches();
        super.onStart();
    }

	@Override
    protected void onStop() {
        // Cancels the HTTP requests tagged with this activity before it stops.
        cancelRequests();
        super.onStop();
	}

	// 通知信鸽推送当前页面已停止
    private void notifyPushStopped() {
        try {
            XGPushManager.onActivityStoped(this);
        } catch (final Exception e) {
        }
    }

	// 处理推送打开的页面，并恢复当前导航选中项
    private void handlePushOpen() {
		try {
		    // When onActivityStarted returns a non-null result and this activity is the task root,
		    // the method returns without selecting a tab. When the result is non-null and it is
		    // not the root, the activity finishes but still selects the current tab. With a null
		    // result, it only selects the tab again. Exceptions are ignored.
		    if (XGPushManager.onActivityStarted(this) != null) {
                if (isTaskRoot()) {
                    return;
                }
                finish();
            }
			selectNavTab();
		} catch (final Exception e) {
		}
	}

    /**
     * @explain 取消与当前页面相关的请求
     */
    private void cancelRequests() {
        try {
            HttpClient.getInstance().cancelRequests(this);
        } catch (final Exception e) {
        }
    }

    private void disconnectAndLoadCaches() {
        try {
            // 断开已连接的UDP
            disconnectUdpIfNeeded();
            AppSession.loadCaches(null);
        } catch (final Exception e) {
        }
    }

	/**
	 * @explain 初始化底部导航
	 * @function 0-待办（默认） 1-跟进中 2-已完成 3-飞单 4-我的
	 */
	private void initBottomNav() {
		// 自定义Toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// 保留fragment切换
		fragmentManager = getSupportFragmentManager();
		// 底部导航栏
		bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_nav_bar_container);
		// 关闭自动隐藏
		bottomNavigationBar.setAutoHideEnabled(false);
		bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
		bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_DEFAULT);
		// 背景,文字颜色
		bottomNavigationBar.setBarBackgroundColor(R.color.white);
		bottomNavigationBar.setInActiveColor(R.color.lightGray);
		// 选中颜色
		bottomNavigationBar.setActiveColor(R.color.colorAccentDark);
		// 角标
		TextBadgeItem badgeItem = new TextBadgeItem();
		badgeItem.setBackgroundColor(Color.RED);
		badgeItem.setText("0");
		// setHideOnSelect(false) keeps the badge visible while the to-do tab is selected. The
		// returned item is stored so that onMessageEvent can change it.
		badge = badgeItem.setHideOnSelect(false);
		BottomNavigationItem todoItem = new BottomNavigationItem(R.mipmap.nav_todo, R.string.nav_act_todo);
		BottomNavigationItem doingItem = new BottomNavigationItem(R.mipmap.nav_doing, R.string.nav_act_doing);
		BottomNavigationItem doneItem = new BottomNavigationItem(R.mipmap.nav_done, R.string.nav_act_done);
		BottomNavigationItem paperItem = new BottomNavigationItem(R.mipmap.nav_paper, R.string.nav_act_paper);
		BottomNavigationItem mineItem = new BottomNavigationItem(R.mipmap.nav_mine, R.string.nav_act_mine);
		todoItem.setBadgeItem(badge);
		// The listener is attached only after initialise, so the initial selection of tab 0 is not
		// delivered to it.
		bottomNavigationBar.addItem(todoItem)
		.addItem(doingItem)
		.addItem(doneItem)
		.addItem(paperItem)
		.addItem(mineItem)
		.setFirstSelectedPosition(0)
		.initialise();
		// 点击事件
		bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {

			@Override
            public void onTabSelected(int position) {
				try {
					// Selections that arrive after the activity is no longer alive are ignored.
					if (!isActivityAlive()) {
						return;
					}
					// Set before the menu update and the fragment switch because the menu handlers
					// and todoArriveIds read it.
					SheetFragment.sheetType = position;
					updateMenuVisibility(position);// 设置当前菜单可见性
					// 碎片导航
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					// 根据位置请求不同的碎片
					switch (position) {
						case 1:
							if (doingFragment == null) {
								doingFragment = new DoingSheetFragment();
							}
							switchFragment(doingFragment, transaction);
							toolbar.setTitle(R.string.nav_act_doing);
							break;
						case 2:
							if (doneFragment == null) {
								doneFragment = new DoneSheetFragment();
							}
							switchFragment(doneFragment, transaction);
							toolbar.setTitle(R.string.nav_act_done);
							break;
						case 3:
							if (paperFragment == null) {
                                paperFragment = new PaperFragment();
                            }
                            switchFragment(paperFragment, transaction);
                            toolbar.setTitle(R.string.nav_act_paper);
							break;
						case 4:
							if (mineFragment == null) {
                                mineFragment = new MineFragment();
                            }
                            switchFragment(mineFragment, transaction);
                            toolbar.setTitle(R.string.nav_act_mine);
							break;
						case 0:
							if (todoFragment == null) {
                                todoFragment = new TodoFragment();
                            }
                            switchFragment(todoFragment, transaction);
                            toolbar.setTitle(R.string.nav_act_todo);
							break;
						default:
							break;
					}
				} catch (final Exception e) {
				    NetworkErrors.logException(e);
				}
			}

			@Override
            public void onTabUnselected(int position) {
            }

			@Override
            public void onTabReselected(int position) {
            }

		});
	}

	  /**
     * @param sheetType 工单类型
     * @explain 刷新菜单按钮, 控制批量接收显示时机
     */
	private void updateMenuVisibility(final int sheetType) {
        // For example, with bit 11 set, tabs 0 to 3 show the more item and tab 4 hides it. Batch
        // receive is only ever hidden here; on tab 0 it waits for the next message event to be
        // shown.
        if (moreItem != null) {
            // The more item needs role bit 11 and is hidden on tab 4.
            moreItem.setVisible(moreMenuEnabled && sheetType != 4);// 我的页面不显示更多选项
        }
        // 离开待办时隐藏批量接收
        if (batchReceiveItem != null && sheetType != 0) {
            batchReceiveItem.setVisible(false);
        }
    }

	/**
	 * @explain 注册信鸽推送
	 */
	private void registerXgPush() {
		// Runs on the AsyncTask thread. The push_token extra, read when registration starts,
		// decides whether the token returned on success is uploaded with the login's company and
		// user ids.
		pushTokenRequested = getIntent().getBooleanExtra("push_token", false);
		XGPushManager.registerPush(this, new XGIOperateCallback() {

            @Override
            public void onFail(final Object data, final int errCode, final String msg) {
                String failInfo = "注册失败, 错误码: " + errCode + ",错误信息: " + msg;
            }

			@Override
            public void onSuccess(final Object data, final int flag) {
				if (pushTokenRequested) {
					// 上传推送token
					AppSession.uploadPushToken(loginToken.getCompanyId(), loginToken.getUserId(), data.toString());
				}
                String successInfo = "注册成功, 设备token为: " + data;
            }

		});
	}

}
