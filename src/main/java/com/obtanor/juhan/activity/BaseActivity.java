/*
 * Common base for the app's screens. onCreate keeps a login token, picks a font-size theme, pushes
 * the screen onto ActivityStack, asks for permissions and registers with the default EventBus.
 * onDestroy undoes the bus registration and the stack entry and closes any open dialogs. Receivers
 * for connectivity, forced-offline and notification broadcasts are registered in onResume and
 * dropped in onPause, so they live only while the screen is in front. The stored font scale
 * reaches the resources through attachBaseContext above Android N and through getResources at N
 * and below. Subclasses also get shared helpers for toolbars, toasts, navigation, confirm dialogs
 * and a progress dialog.
 */
package com.obtanor.juhan.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.settings.SettingsFontSizeActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.listener.ForceOfflineReceiver;
import com.obtanor.juhan.listener.NetworkChangedReceiver;
import com.obtanor.juhan.listener.NotificationReceiver;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.listener.eventbus.MessageEvent;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.socket.udp.OfflineDialogHelper;
import com.obtanor.juhan.util.LoginStore;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.base.AppConfig;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.callback.ActivityCallback;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.PreferenceStore;
import com.obtanor.sdk.xutil.StatusBarUtil;
import com.obtanor.sdk.xutil.ToastUtil;
import com.obtanor.sdk.xutil.ViewUtil;
import com.obtanor.sdk.xwidget.loading.LoadingLayout;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity implements ActivityCallback {

    public LoadingLayout loadingLayout;
    /**
     * Field initialisers run in the constructor, before the framework calls attachBaseContext, so
     * the font-scale lookup there can already use this store.
     */
    public PreferenceStore prefs = App.getPrefs();
    /**
     * Taken from App when the instance is built. ensureLoginToken falls back to LoginStore when it
     * is null. onDataSyncEvent changes its company id in place.
     */
    public LoginToken loginToken = App.getLoginToken();
    public String appName = App.getAppName();

    /**
     * The reflective lookup in saveFragmentState fills this and the next field once, so later
     * saves call noteStateNotSaved directly.
     */
    private Method stateNotSavedMethod;
    private Object fragmentManager;
    /**
     * Each receiver is non-null only between registerReceivers in onResume and unregisterReceivers
     * in onPause.
     */
    private ForceOfflineReceiver forceOfflineReceiver;
    private NetworkChangedReceiver networkReceiver;
    private NotificationReceiver notificationReceiver;
    /**
     * Holds one progress dialog per screen. showProgressDialog replaces it when it is not showing,
     * and releaseResources dismisses or clears it.
     */
    private ProgressDialog progressDialog;

    // 检测 Activity 状态是否保存
    private String[] fragmentActivityNames = new String[]{
            "Activity",
            "FragmentActivity"
    };
    // 免重启列表
    private ArrayList<String> exemptActivities = new ArrayList<String>() {
        {
            // 主界面
            add(MainActivity.class.getName());
            // 字体设置
            add(SettingsFontSizeActivity.class.getName());
        }
    };

    /**
     * 注销资源
     */
    private void releaseResources() {
        //注销注册的EventBus对象
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The offline dialog sits in a static slot shared by all screens. A showing dialog is
        // dismissed but stays referenced, while a hidden one is only cleared.
        if (OfflineDialogHelper.dialog != null) {
            if (OfflineDialogHelper.dialog.isShowing()) {
                OfflineDialogHelper.dialog.dismiss();
            } else {
                OfflineDialogHelper.dialog = null;
            }
        }
        // Same rule for this screen's own progress dialog: it is dismissed when showing, otherwise
        // the reference is dropped.
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            } else {
                this.progressDialog = null;
            }
        }
        // 注销ActivityStack
        ActivityStack.removeActivity(this);
    }

    /**
     * 检查登录票据信息
     */
    private void ensureLoginToken() {
        // Only used when App supplied no token at construction. onCreate runs this before
        // registering for events whose handler reads the token.
        if (this.loginToken == null) {
            this.loginToken = LoginStore.getLoginToken();
        }
    }

    /**
     * 保存 Fragment 状态
     */
    private void saveFragmentState() {
        //android 低版本没有该情况
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        try {
            // Fast path: once both the manager object and its method are cached, each save is a
            // single invoke with no class walking.
            if (this.stateNotSavedMethod != null && this.fragmentManager != null) {
                // 6.保存【Activity】状态
                this.stateNotSavedMethod.invoke(this.fragmentManager);
                return;
            }
            // 1.沿父类向上查找【Activity】或【FragmentActivity】类
            Class fragmentActivityClass = this.getClass();
            // The walk starts at the direct superclass and stops at the first class whose simple
            // name is Activity or FragmentActivity. For example, X → BaseActivity →
            // AppCompatActivity → FragmentActivity stops at FragmentActivity.
            do {
                fragmentActivityClass = fragmentActivityClass.getSuperclass();
            } while (!this.fragmentActivityNames[0].equals(fragmentActivityClass.getSimpleName())
                    && !this.fragmentActivityNames[1].equals(fragmentActivityClass.getSimpleName()));
            // 2.获取【mFragments】字段
            Field field = findDeclaredField(fragmentActivityClass, "mFragments");
            // A missing mFragments field makes findDeclaredField throw. That, like any reflection
            // failure, lands in the empty catch and leaves the cache unset, so the next save tries
            // again.
            if (field != null) {
                // 3.获取【mFragments】实例
                this.fragmentManager = field.get(this);
                // 4.获取【mFragments】类的【noteStateNotSaved】方法
                this.stateNotSavedMethod = findDeclaredMethod(this.fragmentManager, "noteStateNotSaved");
                // The method is searched on the manager's class and its superclasses. If it is not
                // found, the method stays null, so the fast path is skipped and the search repeats
                // on the next save.
                if (this.stateNotSavedMethod != null) {
                    // 5.保存【Activity】状态
                    this.stateNotSavedMethod.invoke(this.fragmentManager);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 重新创建Activity
     */
    private void recreateIfNeeded() {
        // Screens named in exemptActivities (the main screen and font-size settings) are never
        // rebuilt. Any other screen is recreated, which runs onCreate again and so re-applies the
        // font theme.
        if (this.exemptActivities.indexOf(this.getClass().getName()) == -1) {
            this.recreate();
        }
    }

    /**
     * 接收广播
     */
    private void registerReceivers() {
        // 注册广播接收器
        this.networkReceiver = new NetworkChangedReceiver();
        // A fresh receiver object is built on every call. Registrations therefore do not pile up
        // only as long as each onResume is followed by the onPause that unregisters them.
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(this.networkReceiver, networkFilter);

        // 注册广播接收器
        this.forceOfflineReceiver = new ForceOfflineReceiver();
        IntentFilter offlineFilter = new IntentFilter();
        offlineFilter.addAction("com.obtanor.juhan.FORCE_OFFLINE");
        // From Android 13 a receiver of the app's own broadcasts must say it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.forceOfflineReceiver, offlineFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.forceOfflineReceiver, offlineFilter);
        }

        // 注册通知广播接收器
        this.notificationReceiver = new NotificationReceiver();
        // One receiver handles all three notification actions: clear, open and share.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obtanor.juhan.NOTIFICATION_CLEAR");
        filter.addAction("com.obtanor.juhan.NOTIFICATION_OPEN");
        filter.addAction("com.obtanor.juhan.NOTIFICATION_SHARE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.notificationReceiver, filter);
        }
    }

    /**
     * 动态申请存储、相机和定位权限
     */
    private void requestPermissions() {
        List<String> permissionList = new ArrayList<>();
        // Only write-storage is checked. When it is missing, all five storage, camera and location
        // permissions are requested together. When it is granted, nothing is requested even if
        // camera or location is not.
        if (ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.CAMERA);
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!permissionList.isEmpty()) {
            // Request code 1 is the only code onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        }
    }

    /**
     * 移除所有的广播接收
     */
    private void unregisterReceivers() {
        // 销毁网络广播接收器
        if (this.networkReceiver != null) {
            // Each receiver is nulled after unregistering. A second call with no registration in
            // between therefore skips it rather than passing unregisterReceiver a receiver it does
            // not know.
            this.unregisterReceiver(this.networkReceiver);
            this.networkReceiver = null;
        }
        // 注销Socket断线广播接收器
        if (this.forceOfflineReceiver != null) {
            this.unregisterReceiver(this.forceOfflineReceiver);
            this.forceOfflineReceiver = null;
        }
        // 注销通知广播接收器
        if (this.notificationReceiver != null) {
            this.unregisterReceiver(this.notificationReceiver);
            this.notificationReceiver = null;
        }
    }

    /**
     * 设置标题栏，标题取自字符串资源
     *
     * @param toolbarId
     * @param titleId
     * @param homeAsUpEnable
     */
    public void setupToolbarById(int toolbarId, int titleId, boolean... homeAsUpEnable) {
        // Resolves the string resource and hands over to the String overload, passing the optional
        // up-button flag through unchanged.
        this.setupToolbarById(toolbarId, this.getString(titleId), homeAsUpEnable);
    }

    /**
     * 按保存的字体比例创建Context
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Strictly above N: Android N itself and older versions get the scale through getResources
        // instead. The scale defaults to AppConfig.DEFAULT_FONT_SCALE when nothing is stored under
        // font_size_scale.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            Configuration configuration = newBase.getResources().getConfiguration();
            configuration.fontScale = prefs.getFloat("font_size_scale", AppConfig.DEFAULT_FONT_SCALE);
            // 获得通过配置后的Context
            Context context = newBase.createConfigurationContext(configuration);
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * 显示消息
     *
     * @param message
     */
    public void showToast(String message, int... gravity) {
        // With no gravity argument the toast appears at the bottom. Only the first value counts:
        // showToast(msg, Gravity.TOP, Gravity.LEFT) uses TOP.
        ToastUtil.show(this, message, gravity == null || gravity.length <= 0 ? Gravity.BOTTOM : gravity[0]);
    }

    /**
     * 跳转界面
     *
     * @param intent
     */
    public void startIntent(Intent intent) {
        this.startActivity(intent);
    }

    /**
     * 重写 getResource 方法，使用保存的字体比例
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Counterpart of attachBaseContext for N and below. Every call writes the stored scale
        // into the configuration and updates the resources, so the scale holds on versions where
        // no configuration context is made.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = prefs.getFloat("font_size_scale", AppConfig.DEFAULT_FONT_SCALE);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * 结束进度框
     */
    public void dismissProgress() {
        // Only dismisses and keeps the reference. The next showProgressDialog builds a new dialog
        // in its place, and releaseResources can still reach this one.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * 检测Activity是否还存活
     *
     * @return
     */
    public boolean isActivityAlive() {
        //4.2或4.2以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // isDestroyed exists only from API 17, so older versions can check nothing but
            // isFinishing.
            return !(this.isDestroyed() || this.isFinishing());
        } else {
            return !this.isFinishing();
        }
    }

    /**
     * 更改字体大小
     */
    public void applyFontTheme() {
        // Reads font_size_mode, a key separate from the font_size_scale used for the configuration
        // scale. A failed read keeps 1.0 and so the default theme.
        float fontSize = 1.0f;
        try {
            fontSize = prefs.getFloat("font_size_mode", 1.0f);
        } catch (NullPointerException nullEx) {
            nullEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Bands: below 1.0 is small, 1.0 up to but not including 1.25 is default, 1.25 through 1.5
        // is medium, and above 1.5 is large. For example, 1.25 and 1.5 give medium and 1.51 gives
        // large. A NaN fails every comparison and reaches the final default branch.
        if (fontSize < 1.0f) {
            // 最小
            this.setTheme(R.style.FontSmallTheme);
        } else if (fontSize >= 1.0f && fontSize < 1.25) {
            // 默认
            this.setTheme(R.style.FontDefaultTheme);
        } else if (fontSize >= 1.25 && fontSize <= 1.5) {
            // 中型
            this.setTheme(R.style.FontMediumTheme);
        } else if (fontSize > 1.5) {
            // 最大
            this.setTheme(R.style.FontLargeTheme);
        } else {
            this.setTheme(R.style.FontDefaultTheme);
        }
    }

    /**
     * 创建对象时调用
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses call setContentView after this returns, so the font theme chosen below is
        // already set when their layout is inflated.
        super.onCreate(savedInstanceState);
        // 设置状态栏颜色
        StatusBarUtil.setColor(this, R.color.colorPrimary);
        // 设置为竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 1.保持登录票据有效
        this.ensureLoginToken();
        // 2.更改字体大小
        this.applyFontTheme();
        // 3.ActivityStack
        ActivityStack.pushActivity(this);
        // 4.动态申请权限
        this.requestPermissions();
        // The guard keeps a re-entered instance from being registered twice. A failure is only
        // logged, and the screen still opens.
        try {
            //注册EventBus对象
            if (!EventBus.getDefault().isRegistered(this)) {
                //注册的是当前Activity对象，这样在该类中就能够通过注解方式接收EventBus传递的Message数据
                EventBus.getDefault().register(this);
            }
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
    }

    /**
     * 注册监听消息事件
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MessageEvent message) {
    }

    /**
     * 注册监听数据同步事件
     *
     * @param dataSync
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSyncEvent(DataSyncEvent dataSync) {
        // Events without the flag are ignored. Type 101 is checked on its own, and types 7 and 8
        // exclusive of each other. Any exception in handling is logged.
        if (dataSync == null || !dataSync.isFlag()) {
            return;
        }
        try {
            int dataType = dataSync.getType();
            // 重新创建界面
            if (dataType == 101) {
                // Every registered screen receives the same event, so a single type-101 post
                // rebuilds each non-exempt screen that is alive at the time.
                this.recreateIfNeeded();
            }
            // 邀请通知
            if (dataType == 7) {
                // A null payload shows nothing. A payload whose text is empty falls back to the
                // default invitation wording.
                if (dataSync.getData() != null) {
                    String message = dataSync.getData().toString();
                    ViewUtil.showAlert(BaseActivity.this, "邀请函",
                            TextUtils.isEmpty(message) ? "有人想邀请你加入其单位" : message);
                }
            }
            // 单位变更通知
            else if (dataType == 8) {
                if (dataSync.getData() != null) {
                    // Only a positive id that differs from the current one is kept. For example,
                    // data 12 with current company 5 switches to 12, while 0, a negative value or
                    // 5 changes nothing.
                    long companyId = DataUtil.toLong(dataSync.getData());
                    if (companyId > 0 && companyId != this.loginToken.getCompanyId()) {
                        // The token is changed in place and then persisted through AppSession.
                        this.loginToken.setCompanyId(companyId);
                        // 切换单位
                        AppSession.saveLoginToken(this.loginToken);
                    }
                }
            }
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    /**
     * 销毁对象时调用
     */
    @Override
    protected void onDestroy() {
        // releaseResources runs after super.onDestroy. It unregisters from EventBus, closes
        // dialogs and removes this screen from ActivityStack.
        super.onDestroy();
        // 资源注销
        this.releaseResources();
    }

    /**
     * 重写 onOptionsItemSelected 方法，实现点击返回按钮关闭界面
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button, which setupToolbar shows by default, closes the screen. The item
        // is still passed to the superclass, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs with the registration in onResume. A screen in the background gets no connectivity,
     * offline or notification broadcasts.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 移除所有广播
        this.unregisterReceivers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 from requestPermissions is handled. Any single denial shows a toast and
        // returns, leaving the screen open. An empty result array, which comes from an interrupted
        // request, shows an error and closes the screen.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            this.showToast("必须同意所申请的权限才能继续使用");
                            return;
                        }
                    }
                } else {
                    this.showToast("发生未知错误");
                    this.finish();
                }
        }
    }

    /**
     * Every resume registers new receivers, which the next onPause removes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 接收广播
        this.registerReceivers();
    }

    /**
     * 保存状态后重置 Fragment 的状态标记
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The order matters. super records the state first; the reset in saveFragmentState must
        // come after it, or super would mark the state as saved again.
        super.onSaveInstanceState(outState);
        this.saveFragmentState();
    }

    /**
     * 重写 onStart 启动时调用
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 重写 onStop 停止时调用
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 设置Activity内容
     *
     * @param layoutResID
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * 设置标题栏
     *
     * @param toolbarId
     * @param title
     * @param homeAsUpEnable
     */
    public void setupToolbarById(int toolbarId, String title, boolean... homeAsUpEnable) {
        // findViewById returns null when the id is not in the current layout, and setupToolbar
        // then does nothing. Call this after setContentView.
        Toolbar toolbar = (Toolbar) this.findViewById(toolbarId);
        this.setupToolbar(toolbar, title, homeAsUpEnable);
    }

    /**
     * 设置Activity内容
     *
     * @param view
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    /**
     * 设置Activity内容
     *
     * @param view
     * @param params
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    /**
     * 标准 Toolbar
     *
     * @param toolbar
     * @param title
     * @param homeAsUpEnable
     */
    public void setupToolbar(Toolbar toolbar, String title, boolean... homeAsUpEnable) {
        if (toolbar == null) {
            return;
        }

        // setSupportActionBar must come first, because getSupportActionBar is backed by this
        // toolbar only from then on.
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(title);

        // 是否显示返回按钮
        boolean isAsUpEnable = true;
        // The up button is shown by default. A first extra of false hides it, for example
        // setupToolbar(t, "Title", false). Any later values are ignored.
        if (homeAsUpEnable != null && homeAsUpEnable.length > 0) {
            isAsUpEnable = homeAsUpEnable[0];
        }
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(isAsUpEnable);
    }

    /**
     * 跳转到指定界面
     *
     * @param cls
     */
    public void openActivity(Class cls) {
        this.startActivity(new Intent(this, cls));
    }

    /**
     * 跳转到指定界面,并传递参数
     *
     * @param cls
     * @param name
     * @param extra
     */
    public void openActivityWithExtra(Class cls, String name, Object extra) {
        Intent intent = new Intent(this, cls);
        // The extra must be Serializable, or the cast throws ClassCastException. A null extra
        // passes the cast.
        intent.putExtra(name, (Serializable) extra);
        this.startActivity(intent);
    }

    /**
     * 打开链接
     *
     * @param dataType
     * @param data
     * @param title
     */
    public void openWebView(int dataType, String data, String title) {
        AppSession.openWebView(this, dataType, data, title);
    }

    /**
     * 显示消息
     *
     * @param message
     */
    public void showMessageToast(String message, int... gravity) {
        // Same gravity rule as showToast: bottom by default, and only the first value counts.
        ToastUtil.show(this, message, gravity == null || gravity.length <= 0 ? Gravity.BOTTOM : gravity[0]);
    }

    /**
     * 提交确认窗口
     *
     * @param title
     * @param message
     * @param callback
     */
    public void showConfirmDialog(String title, String message, final ConfirmCallback callback) {
        // Nothing is shown once the screen is finishing or destroyed, so the callback never runs
        // then.
        if (this.isActivityAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (!TextUtils.isEmpty(title)) {
                // A null or empty title leaves the dialog without a title bar text.
                builder.setTitle(title);
            }
            // The dialog cannot be cancelled and has only an OK button, so it closes only through
            // that button, which then runs the callback if one was given.
            builder.setMessage(message).setCancelable(false)
                    .setPositiveButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        }
                    });
            builder.show();
        }
    }

    /**
     * 显示进度框
     *
     * @param message
     * @param titles
     */
    public void showProgressDialog(String message, int progressType, String... titles) {
        if (!isActivityAlive()) {
            return;
        }
        // A dialog already showing is kept as it is; the new message, type and title are ignored.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            return;
        }
        // 创建进度对话框
        if (progressType == 2) {
            // 暗背景
            this.progressDialog = new ProgressDialog(BaseActivity.this, ProgressDialog.THEME_HOLO_DARK);
        } else if (progressType == 3) {
            // 亮背景
            this.progressDialog = new ProgressDialog(BaseActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
        } else {
            // Type 2 selects the dark theme and 3 the light one. Any other value, such as 0 or 1,
            // uses the default dialog theme.
            this.progressDialog = new ProgressDialog(BaseActivity.this);
        }
        // 关闭标题
        this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 不可点背景
        this.progressDialog.setCanceledOnTouchOutside(false);
        // 设置进度条样式为圆形的
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 显示标题
        if (titles != null && titles.length > 0) {
            this.progressDialog.setTitle(titles[0]);
        }
        // 显示内容
        if (TextUtils.isEmpty(message)) {
            // A null or empty message falls back to the load_loading string.
            message = getResources().getString(R.string.load_loading);
        }
        this.progressDialog.setMessage(message);
        this.progressDialog.show();

        // 设置窗口大小和透明度
        Point point = new Point();
        // Sizes the window from the display with integer division. On a 1080×1920 screen it is 864
        // wide (4/5) and 240 high (1/8), centred.
        progressDialog.getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        int x = point.x;
        int y = point.y;
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        // 透明度
        params.alpha = 0.8f;
        // 高度
        params.height = y / 8;
        // 中间显示
        params.gravity = Gravity.CENTER;
        // 宽度
        params.width = x * 4 / 5;
        // 遮罩层的透明度
        params.dimAmount = 0.0f;
        // dimAmount 0 leaves the screen behind undimmed, while alpha 0.8 makes the dialog itself
        // partly transparent.
        this.progressDialog.getWindow().setAttributes(params);
    }

    /**
     * 通过类反射获取字段
     *
     * @param clazz
     * @param fieldName
     * @return
     * @throws NoSuchFieldException
     */
    private Field findDeclaredField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        // A null class is reported the same way as a missing field.
        if (clazz == null) {
            throw new NoSuchFieldException();
        }
        Field field;
        try {
            // Looks only at this class's own fields and throws NoSuchFieldException when the name
            // is absent. setAccessible lets a private field be read.
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
        } finally {
            clazz.getSuperclass();
        }
        return field;
    }

    /**
     * 通过类反射来获取 noteStateNotSaved 方法对象
     *
     * @param object     实例
     * @param methodName 方法名称
     * @return
     */
    private Method findDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        // Walks from the instance's class up through each superclass below Object, so a non-public
        // method declared in a parent is found. Returns null when no class declares it.
        Class clazz = object.getClass();
        while (clazz != Object.class) {
            try {
                // Matching uses the exact parameter list. With no types given, only a no-argument
                // method matches.
                return clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (Exception e) {
                //这里甚至不用打印Log，因为这个子类中没有也很正常，还得向父类追溯。
            }
            //往父类中找
            clazz = clazz.getSuperclass();
        }
        return null;
    }

}
