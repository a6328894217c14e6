/*
 * Loads pages of work sheets from the server into a pull-to-refresh list and keeps a status-bar
 * notification showing how many are pending. A subclass sets the static sheetType, then the base
 * onCreate reads the login ids and registers with EventBus; its onCreateView assigns rootView and
 * calls init, which finds the views, attaches listeners and loads page 1. loadSheets picks the
 * endpoint from sheetType, posts an encrypted JSON request, decrypts and parses the reply, and
 * hands the sheets to bindItems, which appends them and updates the adapter and loading page.
 * onSheetAdded and onSheetUpdated apply single-sheet pushes by inserting or removing one row.
 */
package com.obtanor.juhan.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.adapter.SheetAdapter;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.listener.NotificationReceiver;
import com.obtanor.juhan.listener.eventbus.MessageEvent;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.SheetRequest;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.model.bean.SheetItem;
import com.obtanor.juhan.socket.udp.OfflineDialogHelper;
import com.obtanor.juhan.socket.udp.UdpSheet;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.util.PushSettings;
import com.obtanor.sdk.callback.ActivityCallback;
import com.obtanor.sdk.decoration.DividerItemDecoration;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xnotify.ChannelEntity;
import com.obtanor.sdk.xnotify.NotificationEntity;
import com.obtanor.sdk.xnotify.NotificationHelper;
import com.obtanor.sdk.xrecyclerview.XRecyclerView;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.ToastUtil;
import com.obtanor.sdk.xwidget.loading.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 工单列表
 */
public class SheetFragment extends Fragment implements ActivityCallback
{
    public Context      context;
    public static int   sheetType       = 0;
    /**
     * Milliseconds onRefresh waits before clearing the list and reloading page 1.
     */
    public int          refreshDelay    = 1500;

    public LoginToken   loginToken;
    /**
     * Both stay 0 when onCreate finds no login token, in which case resetAndLoad shows the error
     * page instead of loading.
     */
    public long         userId          = 0L;
    public long         companyId       = 0L;

    public View             rootView;
    public LoadingLayout    loadingLayout;
    public XRecyclerView    recyclerView;
    public SheetAdapter     adapter;
    /**
     * Holds every page loaded since the last reset, in arrival order; resetAndLoad and refresh
     * clear it first.
     */
    public List<SheetItem>  items       = new ArrayList<>();

    /**
     * One-based page number sent with each request: reset to 1 by resetAndLoad and refresh, and
     * raised by load-more while noMore is false.
     */
    private int             pageIndex   = 1;
    /**
     * Set when a later page comes back empty; load-more then stops raising pageIndex until a
     * refresh clears it.
     */
    private boolean         noMore      = false;

    /**
     * Built on the first initViews and reused when the view is recreated.
     */
    private DividerItemDecoration   itemDecoration;
    /**
     * Created lazily the first time a notification is actually shown, then reused for every later
     * update.
     */
    private NotificationHelper      notifier;

    /**
     * Order matters: the views must be found before listeners attach to them, and the first load
     * runs last because it drives the loading layout.
     */
    public void init() {
        initViews();
        setListeners();
        resetAndLoad();
    }

    public void initViews() {
        if (this.context == null) {
            // Falls back to the inflated view's context when none was set, so rootView must
            // already be assigned.
            this.context = this.rootView.getContext();
        }
        this.loadingLayout = (LoadingLayout) this.rootView.findViewById(R.id.loading_layout);
        this.recyclerView = (XRecyclerView) this.rootView.findViewById(R.id.rv_sheet);
        if (this.recyclerView != null) {
            if (this.itemDecoration == null) {
                this.itemDecoration = new DividerItemDecoration(context,
                                LinearLayoutManager.VERTICAL,
                                60.0F);
            }
            this.recyclerView.addItemDecoration(this.itemDecoration);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            linearLayoutManager.setSmoothScrollbarEnabled(true);
            this.recyclerView.setLayoutManager(linearLayoutManager);
            this.recyclerView.setHasFixedSize(true);
            this.recyclerView.setNestedScrollingEnabled(false);
            this.recyclerView.setRefreshProgressStyle(-1);
            this.recyclerView.setLoadingMoreProgressStyle(-1);
        }
    }

    /**
     * isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check isFinishing
     * alone; a fragment with no activity counts as not alive.
     */
    public boolean isActivityAlive() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isDestroyed() && !activity.isFinishing();
        } else {
            return !activity.isFinishing();
        }
    }

    private void setListeners() {
        // Retry reloads the current pageIndex without clearing items.
        this.loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSheets();
            }
        });
        this.recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            //下拉刷新
            @Override
            public void onRefresh() {
                // Paging is reset at once, but the list is cleared only when the delayed reload
                // starts, so the old rows stay until then.
                pageIndex = 1;
                noMore = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        loadSheets();
                    }
                }, refreshDelay);
            }

            //加载更多
            @Override
            public void onLoadMore() {
                // Once noMore is set the page number stays put, so each further load-more
                // re-requests it; e.g. after pages 1 and 2, an empty page 3 sets noMore and the
                // next load-more asks for page 3 again.
                if (!noMore)
                    pageIndex++;
                loadSheets();
            }
        });
    }

    /**
     * Entry point for the first load; without a login token no request is made and the error page
     * appears.
     */
    private void resetAndLoad() {
        pageIndex = 1;
        items.clear();
        if (this.loginToken != null) {
            loadSheets();
        } else {
            loadingLayout.showError();
        }
    }

    private void showEmptyState() {
        if (sheetType == 0) {
            postEvent(new MessageEvent(0));
        }
        loadingLayout.showEmpty();
    }

    //加载数据--------------------------------------------------------------------------------------
    public void loadSheets() {
        // No request starts once the host activity is gone or finishing.
        if (!isActivityAlive()) {
            return;
        }
        String apiType = null;

        if (sheetType == 0) {
            apiType = "biz.sheets.todo";
        } else if (sheetType == 1) {
            apiType = "biz.sheets.doing";
        } else if (sheetType == 2) {
            apiType = "biz.sheets.done";
        }

        // Unknown types return before any request and leave the loading layout untouched.
        if (apiType == null)
            return;

        try {
            SheetRequest sheetRequest = new SheetRequest();
            sheetRequest.setCompanyId(this.companyId);
            sheetRequest.setUserId(this.userId);
            sheetRequest.setPageIndex(pageIndex);

            //序列化并加密
            String jsonData = CryptoUtil.encrypt(JSON.toJSONString(sheetRequest));
            // An empty ciphertext ends the load silently, with no error or empty page.
            if (TextUtils.isEmpty(jsonData)) {
                return;
            }

            // The same encrypted JSON goes both into the URL builder and into the request body.
            PostRequest<String> postRequest = HttpClient
                    .post(ApiUrlBuilder.buildUrl(apiType, jsonData))
                    .upJson(jsonData);
            postRequest.execute(new JsonCallback() {

                //请求失败
                @Override
                public void onError(Response<String> response) {
                    // Transport failures show the error page without a toast.
                    super.onError(response);
                    //错误信息
                    onLoadFailed(false, null);
                }

                //请求成功
                @Override
                public void onSuccess(Response<String> response) {
                    String body = null;
                    String error = null;
                    List<SheetItem> items = null;
                    // The status is compared as text; any code other than 200 makes the response
                    // message the error.
                    String code = String.valueOf(response.code());

                    if (code.equals("200")) {
                        // A 200 with an empty body keeps both items and error null, so bindItems
                        // treats it as an empty page.
                        if (!TextUtils.isEmpty(response.body())) {
                            body = CryptoUtil.decrypt(response.body());
                            try {
                                CommonResponse result
                                        = JSON.parseObject(body, CommonResponse.class);
                                // A null or unsuccessful result toasts its message but sets no
                                // error, so it also reaches bindItems with null items and shows as
                                // empty or as the end of the list.
                                if (result == null || !result.isFlag()) {
                                    showResponseError(result);
                                } else {
                                    if (result.getResult() != null) {
                                        items = AppSession.parseList(
                                                result.getResult(), SheetItem.class);
                                    }
                                }
                            } catch (Exception e) {
                                // Decryption or parse exceptions become the error text and lead to
                                // the error page.
                                error = e.toString();
                            }
                        }
                    } else {
                        error = response.message();
                    }

                    if (TextUtils.isEmpty(error)) {
                        //绑定数据
                        bindItems(items, sheetType == 0);
                    } else {
                        //错误信息 显示错误页面
                        onLoadFailed(false, error);
                    }
                }
            });
        } catch (Exception e) {
            //错误信息
            onLoadFailed(false, e.getMessage());
        }
    }

    //绑定数据--------------------------------------------------------------------------------------
    private void bindItems(List<SheetItem> sheets, boolean showNotification) {
        // Each page is appended to the accumulated list. Page 1 builds the adapter over the whole
        // list and attaches it; later pages only notify it, so the list keeps its place.
        if (sheets != null) {
            this.items.addAll(sheets);
        }

        if (this.adapter == null || pageIndex == 1) {
            this.adapter = new SheetAdapter(this.context, this.items, sheetType);
        }
        // An empty first page shows the empty state and leaves the new adapter unattached; an
        // empty later page marks the end of the list.
        if (sheets == null || sheets.size() == 0) {
            if (pageIndex == 1) {
                //显示空数据页面
                showEmptyState();
            } else {
                noMore = true;
                if (recyclerView != null) {
                    recyclerView.setNoMore(noMore);
                }
                adapter.notifyDataSetChanged();
            }
            return;
        }

        if (items.size() > 0) {
            noMore = false;

            //显示数据页面
            loadingLayout.showContent();

            try {
                if (this.adapter != null && this.recyclerView != null) {
                    // Page 1 attaches the adapter and ends the pull-refresh indicator; later pages
                    // only end the load-more indicator.
                    if (pageIndex == 1) {
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    } else {
                        recyclerView.loadMoreComplete();
                        adapter.notifyDataSetChanged();
                    }

                    if (sheetType == 0 || showNotification) {
                        //通知状态栏
                        showPendingNotification(items.size(), true);
                    }
                }
            } catch (Exception e) {
                // Any failure from the adapter or list calls is logged and replaces the list with
                // the error page.
                NetworkErrors.logException(e);
                //显示错误信息页
                onLoadFailed(false, null);
            }
        }
    }

    //新增工单--------------------------------------------------------------------------------------
    public void onSheetAdded(UdpSheet payload) {
        if (payload == null) {
            return;
        }

        if (sheetType == 0
                && this.items != null && this.items.size() > 0) {
            for (SheetItem item : this.items) {
                if (item.getSheetId() == payload.getId()) {
                    return;
                }
            }
        }

        // The request carries only the ids; the full sheet comes back in the response.
        SheetRequest sheetRequest = new SheetRequest();
        sheetRequest.setCompanyId(this.companyId);
        sheetRequest.setUserId(this.userId);
        sheetRequest.setSheetId(payload.getId());

        try {
            String jsonData = CryptoUtil.encrypt(JSON.toJSONString(sheetRequest));
            if (TextUtils.isEmpty(jsonData)) {
                return;
            }

            PostRequest<String> postRequest = HttpClient
                    .post(ApiUrlBuilder.buildUrl("biz.sheet.socket.todo", jsonData))
                    .upJson(jsonData);
            // Only onSuccess is overridden here, so a failed request leaves the list as it was.
            postRequest.execute(new JsonCallback() {
                //请求成功
                @Override
                public void onSuccess(Response<String> response) {
                    if (!TextUtils.isEmpty(response.body())) {
                        String body = CryptoUtil.decrypt(response.body());
                        try {
                            CommonResponse result =
                                    JSON.parseObject(body, CommonResponse.class);
                            if (result != null && result.isFlag()) {
                                List<SheetItem> sheets = null;
                                if (result.getResult() != null) {
                                    sheets = AppSession.parseList(
                                            result.getResult(), SheetItem.class);
                                }
                                if (sheets != null) {
                                    // Only a reply with exactly one sheet is applied; zero or
                                    // several are ignored.
                                    if (sheets.size() == 1) {
                                        // Before any first page has built the adapter, the pushed
                                        // sheet is dropped.
                                        if (adapter != null && items != null) {
                                            // An empty list may mean an empty first page, which
                                            // left the adapter unattached and the empty page up.
                                            boolean wasEmpty = items.isEmpty();
                                            // Inserted at the top, and the list scrolls back there
                                            // so the new row is visible.
                                            adapter.addItem(sheets.get(0), 0);
                                            adapter.notifyDataSetChanged();
                                            if (wasEmpty) {
                                                recyclerView.setAdapter(adapter);
                                                loadingLayout.showContent();
                                            }
                                            recyclerView.scrollToPosition(0);
                                            //通知状态栏
                                            showPendingNotification(items.size(), true);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            NetworkErrors.logException(e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    //UPDATE工单记录--------------------------------------------------------------------------------
    public void onSheetUpdated(UdpSheet payload, boolean showNotification) {
        if (payload == null) {
            return;
        }

        // Linear scan by sheet id; existingItem stays null when no row matches and is still handed
        // to removeItem.
        SheetItem existingItem = null;
        for (SheetItem item : this.items) {
            if (item.getSheetId() == payload.getId()) {
                existingItem = item;
                break;
            }
        }

        if (this.adapter != null) {
            this.adapter.removeItem(existingItem);
        }

        if (sheetType == 0 && showNotification) {
            try {
                //通知状态栏
                showPendingNotification(items.size(), false);
            } catch (Exception e) {
                NetworkErrors.logException(e);
            }
        }
    }

    /**
     * Every caller in this class passes false for needToast, so a failure shows only the error
     * page, plus the event for type 0.
     */
    private void onLoadFailed(boolean needToast, String message) {
        if (sheetType == 0) {
            postEvent(new MessageEvent(0));
        }
        if (needToast) {
            showToast(TextUtils.isEmpty(message) ? "请求数据失败" : message);
        }
        loadingLayout.showError();
    }

    public void showToast(String message, int... gravity) {
        ToastUtil.show(App.getContext(), message, gravity);
    }

    /**
     * Joins message and error with a newline when both are present, e.g. "A" and "B" toast as
     * "A\nB"; a null response or two empty fields show nothing.
     */
    private void showResponseError(CommonResponse response) {
        String message = null;
        if (response != null) {
            if (!TextUtils.isEmpty(response.getMessage())) {
                message = response.getMessage();
            }
            if (!TextUtils.isEmpty(response.getError())) {
                message = message == null ? response.getError() : message + "\n" + response.getError();
            }
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; EventBus rejects registering a class with no
        // @Subscribe method, which onMessageEvent supplies.
        EventBus.getDefault().register(this);

        // Read here, before onCreateView runs init, so resetAndLoad already sees the token and the
        // ids go into every request.
        this.loginToken = App.getLoginToken();
        if (this.loginToken != null) {
            this.userId = this.loginToken.getUserId();
            this.companyId = this.loginToken.getCompanyId();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (this.recyclerView != null) {
            this.recyclerView.destroy();
            // Cleared so the null checks in later callbacks skip the destroyed list.
            this.recyclerView = null;
        }
    }

    public void postEvent(MessageEvent event) {
        EventBus.getDefault().post(event);
    }

    /**
     *  通知栏消息
     */
    public boolean showPendingNotification(int pending, boolean alert) {
        // Returns false only when an exception was caught and logged.
        boolean flag = true;

        try {
            // A fixed tag and id, so each call replaces or cancels the same single notification.
            String tag = String.valueOf(1);
            int id = 1;

            // A count of zero or less, or isShownOnce() returning true, cancels the notification
            // instead.
            if (pending <= 0 || OfflineDialogHelper.isShownOnce()) {
                cancelNotification(tag, id);
            } else {
                // With push messages disallowed in settings, the notification is cancelled rather
                // than shown.
                if (PushSettings.isMessageAllowed(App.getPrefs())) {
                    // Created once, on channel "com.obtanor.juhan". Later calls reuse it.
                    if (notifier == null) {
                        notifier = new NotificationHelper(this.context,
                                createChannel("com.obtanor.juhan", "默认"));
                    }
                    NotificationEntity notification = buildNotification(alert, pending, id, tag);
                    notifier.show(notification);
                } else {
                    cancelNotification(tag, id);
                }
            }

            // Posted on every path that throws nothing, carrying the count and the helper's
            // notification, which is null before any helper exists.
            postEvent(new MessageEvent(pending, notifier == null ? null : notifier.notification,
                    id, tag, "com.obtanor.juhan", "默认"));
        } catch (Exception e) {
            flag = false;
            NetworkErrors.logException(e);
        }
        return flag;
    }

    private void cancelNotification(String tag, int id) {
        if (notifier != null) {
            notifier.cancel(tag, id);
        } else {
            AppSession.cancelNotification(tag, new int[] {id});
        }
    }

    private ChannelEntity createChannel(String id, String name) {
        return new ChannelEntity(id, name);
    }

    /**
     * Fills the notification entity: the title is the app name, and ticker and content carry the
     * count, e.g. 3 pending gives content "[3]个待办工单".
     */
    private NotificationEntity buildNotification(boolean alert, int pending, int id, String tag) {
        String title = this.context.getString(R.string.app_name);
        String ticker = String.format("[%d]个待办工单 - %s", pending, title);
        String content = String.format("[%d]个待办工单", pending);

        // Both preferences default to true when never set.
        boolean voice = App.getPrefs().getBoolean("msg_voice", true);
        boolean vibrate = App.getPrefs().getBoolean("msg_vibrate", true);

        // Always true, so updates to a notification already showing do not alert again.
        boolean onceAlert = true;
        // With alert false, sound, vibration and lights all end up off whatever the preferences
        // say; with alert true the preferences decide sound and vibration and lights stay on.
        if (!alert) {
            voice = voice && alert;
            vibrate = vibrate && alert;
            alert = alert && true;
        }

        Intent intent = new Intent(this.context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Tapping opens MainActivity; FLAG_IMMUTABLE is required on Android 12 and later, and
        // FLAG_ONE_SHOT lets this intent fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context,
                id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Sent to NotificationReceiver when the user dismisses the notification, carrying its id
        // and tag as extras.
        Intent deleteIntent = new Intent(this.context, NotificationReceiver.class);
        deleteIntent.setAction("com.obtanor.juhan.NOTIFICATION_CLEAR");
        deleteIntent.putExtra("notification_id", id);
        deleteIntent.putExtra("notification_tag", tag);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching broadcast intent with
        // these.
        PendingIntent clearIntent = PendingIntent.getBroadcast(this.context,
                id, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationEntity notify = new NotificationEntity();

        notify.setId(id);
        notify.setTag(tag);
        notify.setRequestCode(id);
        notify.setLargeIcon(R.mipmap.ic_launcher);
        notify.setSmallIcon(R.mipmap.ic_launcher);

        notify.setTicker(ticker);
        notify.setTitle(title);
        notify.setContent(content);

        notify.setSound(voice);
        notify.setVibrate(vibrate);
        notify.setLights(alert);

        notify.setOnlyAlertOnce(onceAlert);
        notify.setAutoCancel(true);

        notify.setShowBadge(true);
        notify.setBadgeCount(pending);

        notify.setContentIntent(pendingIntent);
        notify.setDeleteIntent(clearIntent);
        return notify;
    }

    /**
     * Takes no action; it lets register succeed, and it also receives the MessageEvents this class
     * posts.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MessageEvent event) {}
}
