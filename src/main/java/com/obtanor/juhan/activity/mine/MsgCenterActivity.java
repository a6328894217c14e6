/*
 * Shows the user's system messages as a paged list and acts on a tapped message. loadMessages
 * posts an encrypted request for page pageNumber. Its callback sorts the reply into -1, 0 or 1 and
 * passes that through handler, which calls onLoadFailed or onMessagesLoaded on the main thread.
 * Pull-to-refresh resets to page 1 and clears msgItems before loading, load-more raises the page,
 * and a failed later page steps it back. A tap opens, shows or marks the message. An organisation
 * invitation can be accepted through joinOrganization, which may switch the logged-in company, or
 * refused; both end in updateMsgStatus.
 */
package com.obtanor.juhan.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.adapter.NotificationAdapter;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.model.BaseResponse;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.JoinOrgRequest;
import com.obtanor.juhan.model.MsgSetRequest;
import com.obtanor.juhan.model.bean.MsgNotification;
import com.obtanor.juhan.model.bean.MsgParam;
import com.obtanor.juhan.socket.udp.UdpUtil;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.decoration.DividerItemDecoration;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.recycler.adapter.base.ItemTypeAdapter.OnItemClickListener;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xrecyclerview.XRecyclerView;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.DialogUtil;
import com.obtanor.sdk.xutil.ThreadUtil;
import com.obtanor.sdk.xutil.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表
 */
public class MsgCenterActivity extends BaseActivity {

    private NotificationAdapter adapter;
    /**
     * Every message loaded since the last refresh, in page order; onRefresh clears it and
     * onMessagesLoaded appends each page to it.
     */
    private List<MsgNotification> msgItems;

    /**
     * 1000毫秒 = 1秒
     */
    private int refreshDelayMs = 1000;
    /**
     * Page requested by loadMessages, starting at 1; onLoadMore raises it, onRefresh resets it,
     * and onLoadFailed lowers it after a failed later page.
     */
    private int pageNumber = 1;
    /**
     * Set when a later page comes back empty; while it is set, onLoadMore keeps pageNumber, so the
     * same page is asked for again.
     */
    private boolean noMoreData = false;

    private DividerItemDecoration itemDecoration;
    private XRecyclerView msgList;

    /**
     * Carries the outcome of a list request back from the HTTP callback: what is the -1, 0 or 1
     * decided in onSuccess. obj holds the parsed list when there is one, and case 0 ignores it;
     * any other what value is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1://数据加载失败，显示重新加载按钮
                    onLoadFailed();
                    break;
                case 0://数据加载成功，但无数据: the empty view for the first page, the end of the list for a later one
                    onMessagesLoaded(null);
                    break;
                case 1://数据加载成功，且有数据，显示正常视图
                    onMessagesLoaded((List<MsgNotification>) msg.obj);
                    break;
            }
        }
    };

    /**
     * Looks up the views and sets up the list; it must run before bindListeners and loadMessages,
     * which use msgList and loadingLayout. Each view is set up only if the layout has it.
     */
    private void initViews() {
        msgItems = new ArrayList<>();
        //初始化加载状态View
        loadingLayout = findViewById(R.id.loading_layout);
        msgList = findViewById(R.id.msg_list);
        if (loadingLayout != null) {
            loadingLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reloads pageNumber as it stands, which is 1 whenever the error view is
                    // shown.
                    loadMessages();
                }
            });
        }
        if (msgList != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            layoutManager.setSmoothScrollbarEnabled(true);
            msgList.setLayoutManager(layoutManager);
            if (itemDecoration == null) {
                itemDecoration = new DividerItemDecoration(this, 1, 60.0F);
            }
            msgList.addItemDecoration(itemDecoration);
            msgList.setHasFixedSize(true);
            msgList.setNestedScrollingEnabled(false);

            //设置下拉刷新和上拉加载更多的样式
            msgList.setRefreshProgressStyle(-1);
            msgList.setLoadingMoreProgressStyle(-1);
        }
    }

    private void bindListeners() {
        // Uses msgList looked up in initViews, so it must run after it.
        msgList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNumber = 1;
                noMoreData = false;
                // msgItems is cleared only when the delayed reload starts, after refreshDelayMs
                // (1000 ms), right before the new request is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        msgItems.clear();
                        loadMessages();
                    }
                }, refreshDelayMs);
            }

            @Override
            public void onLoadMore() {
                // Example: after page 2 has loaded this asks for page 3; if page 3 fails,
                // onLoadFailed sets it back to 2 and the next load-more asks for 3 again.
                if (!noMoreData)
                    pageNumber++;
                loadMessages();
            }
        });
    }

    private void loadMessages() {
        try {
            // The request carries the company and user IDs and pageNumber, the page to load.
            ConfigRequest request = new ConfigRequest(loginToken.getCompanyId(),loginToken.getUserId());
            request.setPageIndex(pageNumber);
            // The request JSON is encrypted once; that same text goes to buildUrl with the method
            // name and is also posted as the JSON body.
            String jsonText = JSON.toJSONString(request);
            jsonText = CryptoUtil.encrypt(jsonText);
            String url = ApiUrlBuilder.buildUrl("msg.list.get", jsonText);
            PostRequest postRequest = (PostRequest) HttpClient.post(url).upJson(jsonText);
            postRequest.execute( new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // code starts at -1, so any step that falls through below counts as a failure.
                    // That covers an empty body or decrypted text, a null parse, flag false, a
                    // code other than "200", affected -1, a null result with affected not 0, or a
                    // null list from parseList.
                    int code = -1;
                    List<MsgNotification> msgs = null;
                    if (!TextUtils.isEmpty(response.body())) {
                        String text = CryptoUtil.decrypt(response.body());
                        if (!TextUtils.isEmpty(text)) {
                            CommonResponse reply = JSON.parseObject(text, CommonResponse.class);
                            if (reply != null) {
                                if (reply.isFlag()) {
                                    if (reply.getCode().equals("200") && reply.getAffected() != -1) {
                                        // affected 0 means an empty page without reading result;
                                        // otherwise result is parsed, and an empty parsed list
                                        // also gives 0.
                                        if (reply.getAffected() == 0) {
                                            code = 0;
                                        } else if (reply.getResult() != null) {
                                            msgs = AppSession.parseList(reply.getResult(), MsgNotification.class);
                                            if (msgs != null)
                                                code = msgs.size() > 0 ? 1 : 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The list goes along only when parsing produced one; a bare what reaches
                    // handleMessage with obj null.
                    if (msgs != null)
                        handler.sendMessage(handler.obtainMessage(code, msgs));
                    else handler.sendEmptyMessage(code);
                }
            });
        } catch (Exception e) {
            // An exception while building or sending the request takes the same failure path as a
            // network error.
            handler.sendEmptyMessage(-1);
        }
    }

    //加载数据成功，显示空视图回调
    private void onLoadedEmpty() {
        // Reached only for page 1; the empty view replaces the content view that onMessagesLoaded
        // has just shown.
        loadingLayout.showEmpty();
        msgList.refreshComplete();
    }

    //加载数据失败回调
    private void onLoadFailed() {
        // A failed later page keeps the list on screen and ends the load-more; the next load-more
        // asks for the same page again.
        if (pageNumber > 1) {
            pageNumber--;
            msgList.loadMoreComplete();
            return;
        }
        // On page 1 the error view is shown; its retry button, wired in initViews, calls
        // loadMessages again.
        loadingLayout.showError();
        msgList.refreshComplete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        // initViews finds msgList before bindListeners uses it, and loadMessages comes last so its
        // response finds the views ready. Any exception here is swallowed, leaving the screen as
        // far as it got.
        try {
            //初始化Toolbar
            setupToolbarById(R.id.toolbar, getString(R.string.action_msg_center));
            //初始化界面资源
            initViews();
            //初始化下拉刷新和上拉加载事件
            bindListeners();
            //开始加载页面内容
            loadMessages();
        } catch (Exception e) {

        }
    }

    private void onMessageClicked(MsgNotification msg) {
        if (msg == null) {
            showToast("消息数据无效", Gravity.CENTER);
            return;
        }
        // A null typeCode throws at the first compare; the catch rethrows it to the item click
        // listener, which logs it.
        String typeCode = msg.getTypeCode();
        try {
            if (typeCode.equalsIgnoreCase("UserApply")) {//加入组织邀请
                if (msg.getStatus() == 3) {//狀態為3表示已同意，點擊事件跳轉到通知界面
                    openActivityWithExtra(MsgViewActivity.class, "msg_view_data", msg);
                    return;
                }
                if (!isActivityAlive()) return;
                // Agree runs joinOrganization, whose reply decides between status 3 and 1; refuse
                // sets status 2 at once. Neither changes msgItems, so the list shows the new
                // status only after a reload.
                DialogUtil.showDualCallbackDialog(this, true, null, msg.getContent(), "同意", "拒绝", 0, 0,
                        new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                try {
                                    joinOrganization(msg);
                                } catch (Exception e) {
                                }
                            }
                        },
                        new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                updateMsgStatus(msg.getId(), 2);//已拒绝
                            }
                        });
                return;
            }
            // Other types mark an unread message (status 0) as read (1) before it is opened; that
            // request runs in the background and is not awaited.
            if (msg.getStatus() == 0)//標記為已讀
                updateMsgStatus(msg.getId(), 1);
            // Text opens MsgViewActivity with the message as the "msg_view_data" extra. Html and
            // Url open a web view with the content and title, and Notice shows the content in an
            // alert.
            if (typeCode.equalsIgnoreCase("Text"))
                openActivityWithExtra(MsgViewActivity.class, "msg_view_data", msg);
            else if (typeCode.equalsIgnoreCase("Html"))
                openWebView(1, msg.getContent(), msg.getTitle());
            else if (typeCode.equalsIgnoreCase("Url"))
                openWebView(0, msg.getContent(), msg.getTitle());
            else if (typeCode.equalsIgnoreCase("Notice"))
                ViewUtil.showAlert(this, msg.getTitle(), msg.getContent());
            else showToast("消息类型未知", Gravity.CENTER);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * msgs is null for an empty page (handler case 0) and otherwise holds at least one message.
     */
    private void onMessagesLoaded(List<MsgNotification> msgs) {
        loadingLayout.showContent();
        try {
            if (msgs != null)
                msgItems.addAll(msgs);
            // One adapter, built on the first load, wraps msgItems, so a later page keeps the list's
            // scroll position. Items from earlier loads stay, and a refresh shows only what arrived
            // after the clear.
            if (adapter == null) {
                adapter = new NotificationAdapter(this, R.layout.layout_item_message, msgItems);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        try {
                            onMessageClicked(msgItems.get(position));
                        } catch (Exception e) {
                            NetworkErrors.logException(e);
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
            }
            // Empty page: on page 1 the empty view is shown; on a later page the footer is marked
            // as having no more data. Example: pages 1 and 2 had items and page 3 returns none, so
            // noMoreData becomes true and msgItems keeps the items of pages 1 and 2.
            if ((msgs != null ? msgs.size() : 0) == 0) {
                if (pageNumber == 1) {
                    onLoadedEmpty();
                } else {
                    noMoreData = true;
                    msgList.setNoMore(noMoreData);//说明没有更多数据了
                }
                adapter.notifyDataSetChanged();//刷新界面
                return;
            }
            if (msgItems.size() <= 0) return;
            noMoreData = false;//有数据
            if (adapter != null && msgList != null) {
                // The adapter is attached on the first load that brings items; until then the list
                // has no adapter.
                if (msgList.getAdapter() == null)
                    msgList.setAdapter(adapter);
                // Page 1 ends the pull-to-refresh indicator; any later page ends the load-more
                // footer instead.
                if (pageNumber == 1) {
                    adapter.notifyDataSetChanged();//刷新界面
                    msgList.refreshComplete();//下拉刷新 Done.
                } else {
                    msgList.loadMoreComplete();//上拉加载 Done.
                    adapter.notifyDataSetChanged();//刷新界面
                }
            }
        } catch (Exception e) {
            // A failure while binding is handled as a failed load, so a later page rolls
            // pageNumber back.
            NetworkErrors.logException(e);
            onLoadFailed();
        }
    }

    /**
     * 加入组织
     */
    private void joinOrganization(MsgNotification msg) {
        // A missing param shows a toast and sends nothing.
        MsgParam param = msg.getParam();
        if (param != null) {
            // An invitation to the company the user is in now only shows an "already joined"
            // toast.
            if (loginToken.getCompanyId() != param.getCompanyId()) {
                JoinOrgRequest request = new JoinOrgRequest();
                //邀请人的：企业集团ID、企业ID、用户ID
                request.setOriginalCompanyId(param.getOriginalCompanyId());
                request.setCompanyId(param.getCompanyId());
                request.setUserId(param.getUserId());
                //被邀请人的：企业集团ID、企业ID、用户ID、登录名
                request.setBeInvitedOriginalCompanyId(loginToken.getOriginalCompanyId());
                request.setBeInvitedCompanyId(loginToken.getCompanyId());
                request.setBeInvitedUserId(loginToken.getUserId());
                // The stored login name goes through AppSession.decryptText before it is put into
                // the request.
                request.setBeInvitedLoginName(AppSession.decryptText(loginToken.getLoginName()));
                String jsonText = JSON.toJSONString(request);
                jsonText = CryptoUtil.encrypt(jsonText);
                // Same encryption and URL building as loadMessages, with the method name for
                // joining.
                String url = ApiUrlBuilder.buildUrl("user.org.join", jsonText);
                try {
                    PostRequest postRequest = (PostRequest) HttpClient.post(url).upJson(jsonText);
                    postRequest.execute(new LoadingDialogCallback(this, 3) {
                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            NetworkErrors.handleResponse(MsgCenterActivity.this, response, false);
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            String resultText = null;
                            // newCompanyId stays 0 unless the reply has flag set, code "200" and a
                            // result. For example, a reply with flag false leaves it 0, and the
                            // message is only marked read below.
                            long newCompanyId = 0;
                            if (!TextUtils.isEmpty(response.body())) {
                                String text = CryptoUtil.decrypt(response.body());
                                if (!TextUtils.isEmpty(text)) {
                                    // The reply is read as a CommonResponse, and its message is
                                    // kept for the toast whether the join worked or not.
                                    BaseResponse reply = JSON.parseObject(text, CommonResponse.class);
                                    if (reply != null) {
                                        resultText = reply.getMessage();
                                        if (reply.isFlag()) {
                                            if (reply.getCode().equals("200") && reply.getResult() != null) {
                                                newCompanyId = DataUtil.toLong(reply.getResult());
                                            }
                                        }
                                    } else {
                                        resultText = "反序列化结果为NULL";
                                    }
                                }
                            }
                            //切换到新公司
                            if (newCompanyId > 0 && newCompanyId != loginToken.getCompanyId()) {
                                // Only a positive id different from the current company switches;
                                // 0 means no usable result. The UDP connection is closed before
                                // the company changes and reopened only after the new token is
                                // saved. This way the reconnect uses the new company, the device
                                // goes online in it, and the notice to the inviting user's ID goes
                                // out on it. Role and rights are reset to 0 for the new company.
                                UdpUtil.getInstance().stop();//关闭连接
                                loginToken.setCompanyId(newCompanyId);
                                loginToken.setRoleId(0L);
                                loginToken.setRoleRight(0);//设置当前角色权限
                                AppSession.saveLoginToken(loginToken);//更新Session
                                UdpUtil.getInstance().startIfLoggedIn();//打开连接
                                //通知创建人：用户已同意加入
                                UdpUtil.getInstance().sendCommand(8, newCompanyId, DataUtil.listOf(Long.valueOf(param.getUserId())), null);
                                updateMsgStatus(msg.getId(), 3);//已同意
                            } else {//请求无效
                                updateMsgStatus(msg.getId(), 1);//已读取
                            }
                            showToast(resultText);
                        }
                    });
                } catch (Exception e) {
                    // If sending throws, its message is shown and the message status is left
                    // unchanged.
                    showToast(e.getMessage());
                }
            } else
                showToast("你已经加入了该单位");
        } else
            showToast("缺少消息参数", Gravity.CENTER);
    }

    /**
     * Sends the new status for message id and neither waits for nor reads the reply. Statuses used
     * in this class are 1 read, 2 refused and 3 agreed. The request is built and encrypted on the
     * calling thread, and only the send runs through ThreadUtil.execute.
     */
    private void updateMsgStatus(long id, int status) {
        try {
            MsgSetRequest request = new MsgSetRequest();
            request.setStatus(status);
            request.setId(id);
            request.setUserId(loginToken.getUserId());
            String jsonText = CryptoUtil.encrypt(JSON.toJSONString(request));
            String url = ApiUrlBuilder.buildUrl("msg.status.set", jsonText);
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PostRequest postRequest = (PostRequest) HttpClient.post(url).upJson(jsonText);
                        postRequest.execute();
                    } catch (final Exception e) {
                        // A send failure is shown as a toast on the UI thread and logged; the
                        // status shown in the list stays as it was.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(e.toString());
                            }
                        });
                        NetworkErrors.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            showToast(e.toString());
            NetworkErrors.logException(e);
        }
    }
}
