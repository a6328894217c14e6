/*
 * Lists the users of one department, taken from the session's cached department-user map, and lets
 * the user tick receivers, subject to an optional job filter. The department id, the job filter
 * and the map of already selected receivers per department come in through the arguments set by
 * newInstance and are read in onCreate. onCreateView then builds the list and ticks every user
 * whose id is stored for this department. Each accepted click flips one item, replaces this
 * department's entry in the map with the items now ticked, and posts the whole map as a type 301
 * event for the hosting activity to summarise.
 */
package com.obtanor.juhan.activity.receivers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.listener.eventbus.ReceiverEvent;
import com.obtanor.juhan.model.bean.ViewDeptUser;
import com.obtanor.sdk.xutil.ToastUtil;
import com.obtanor.sdk.xwidget.loading.LoadingLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReceiverFragment extends Fragment {
    private long deptId;
    private String onlyJobs;
    private View rootView;
    private Context context;
    private List<ReceiverItem> receivers;
    /**
     * Department id to its users, fetched once in onCreate; buildReceivers reads it on every
     * refresh.
     */
    private Map<Long, List<ViewDeptUser>> deptUsers;
    /**
     * Selection per department id. Only the entry for deptId is written here; other departments'
     * entries travel unchanged into the posted event.
     */
    private Map<Long, List<ReceiverItem>> selectedReceivers;
    private RecyclerView recyclerView;
    private ReceiverAdapter receiverAdapter;
    public LoadingLayout loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            this.deptId = getArguments().getLong("dept_id");
            this.onlyJobs = getArguments().getString("only_jobs");
            try {
                // Unchecked cast; if it fails, the exception is logged and the map falls back to
                // the new empty one below.
                this.selectedReceivers = (Map<Long, List<ReceiverItem>>) getArguments().getSerializable("selected");
            } catch (Exception e) {
                NetworkErrors.logException(e);
            }
        }
        if (selectedReceivers == null) {
            selectedReceivers = new HashMap<>();
        }
        deptUsers = AppSession.getDeptUsersByDept();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_receivers, container, false);
        // The context is taken once, from the first inflated view, and reused on later calls.
        if (context == null) {
            context = rootView.getContext();
        }
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_right);
        //loading控件
        this.loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loading_layout);
        //***添加加载控件点击事件
        this.loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //处理加载点击事件
                refreshReceivers();
            }
        });
        initRecyclerView(context, recyclerView);
        refreshReceivers();
        return rootView;
    }

    //销毁EventBus
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Builds a new list and a new adapter on every call, retries included. The tick marks
     * therefore come only from selectedReceivers, never from the previous list.
     */
    private void refreshReceivers() {
        loadingLayout.showLoading();
        receivers = buildReceivers(deptId);
        //设置已选择的人员
        if (selectedReceivers != null && receivers != null && receivers.size() > 0) {
            // Matching is by id: for each stored item, the first list entry with the same id is
            // ticked. With stored ids 5 and 9 and a list of ids 3, 5, 9, the entries at index 1
            // and 2 become selected.
            List<ReceiverItem> currentReceivers = selectedReceivers.get(deptId);
            if (currentReceivers != null && currentReceivers.size() > 0) {
                for (ReceiverItem receiver : currentReceivers) {
                    for (int i = 0; i < receivers.size(); i++) {
                        if (receivers.get(i).getId() == receiver.getId()) {
                            receivers.get(i).setSelect(true);
                            break;
                        }
                    }
                }
            }
        }
        receiverAdapter = new ReceiverAdapter(context, receivers);
        if (receiverAdapter != null) {
            recyclerView.setAdapter(receiverAdapter);
            receiverAdapter.setListener(new ReceiverAdapter.OnReceiverClickListener() {
                @Override
                public void onReceiverClick(int position, List<ReceiverItem> receivers) {
                    // This is the adapter's list passed in with the click, which is the same list
                    // built above.
                    ReceiverItem receiver = receivers.get(position);
                    // The check runs before the toggle in both directions. A refused item keeps
                    // its flag, and no event is posted.
                    if (!canReceive(receiver)) {
                        ToastUtil.show(context,
                                String.format("%s没有权限接收该工单", receiver.getName()),
                                Gravity.BOTTOM);
                        return;
                    }

                    receiver.setSelect(!receiver.isSelect());
                    receiverAdapter.notifyDataSetChanged();
                    //获取已选择的
                    List<ReceiverItem> selected = receiverAdapter.getSelectedReceivers();
                    if (!selectedReceivers.containsKey(deptId)) {
                        selectedReceivers.put(deptId, selected);
                    }
                    // Each Long key is unboxed and compared with the long deptId. Once the key is
                    // found its entry is replaced and the loop stops at once, so the key set is
                    // never iterated after the change.
                    for (Long dept : selectedReceivers.keySet()) {
                        if (dept == deptId) {
                            selectedReceivers.remove(dept);
                            selectedReceivers.put(dept, selected);
                            break;
                        }
                    }

                    //广播事件
                    ReceiverEvent event = new ReceiverEvent<>();
                    // 301 is the only type that SheetReceiverActivity.onReceiverEvent acts on.
                    event.setType(301);
                    event.setData(selectedReceivers);
                    EventBus.getDefault().post(event);
                }
            });
        }

        if (receiverAdapter == null) {
            loadingLayout.showError();
            return;
        }

        // A null from buildReceivers and an empty list both show the empty state.
        if (receivers == null || receivers.size() == 0) {
            loadingLayout.showEmpty();
            return;
        }
        loadingLayout.showContent();
    }

    /**
     * The map is stored as Serializable, so callers must pass a Serializable map such as HashMap.
     * A null onlyJobs means no job filter.
     */
    public static ReceiverFragment newInstance(long deptId, Map<Long, List<ReceiverItem>> selectedReceivers, String onlyJobs) {
        ReceiverFragment fragment = new ReceiverFragment();
        Bundle args = new Bundle();
        args.putLong("dept_id", deptId);
        args.putString("only_jobs", onlyJobs);
        args.putSerializable("selected", (Serializable) selectedReceivers);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With a null or empty filter every receiver passes. Otherwise both strings are split on
     * commas and compared exactly, with no trimming: filter "A,B" accepts job "C,B" but not "C,
     * B", and a receiver with no job is refused.
     */
    private boolean canReceive(ReceiverItem receiver) {
        if (!TextUtils.isEmpty(onlyJobs)) { //角色控制
            String[] receiverJobs = TextUtils.isEmpty(receiver.getJob()) ? new String[0] : receiver.getJob().split(","); //接收人的角色
            String[] receiverRoles = onlyJobs.split(",");  //设置的接受角色
            for (String role : receiverRoles) {
                for (String currentRole : receiverJobs) {
                    if (currentRole.equals(role)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    private List<ReceiverItem> buildReceivers(long deptId) {
        // Returns null rather than an empty list when the cache, or this department within it, has
        // no users.
        if (deptUsers == null || deptUsers.size() <= 0) return null;
        List<ViewDeptUser> currentUsers = deptUsers.get(deptId);
        if (currentUsers == null || currentUsers.size() <= 0) return null;
        List<ReceiverItem> receivers = new ArrayList<>();
        for (ViewDeptUser deptUser : currentUsers) {
            ReceiverItem receiver = new ReceiverItem();
            receiver.setId(deptUser.getUserId());
            receiver.setAccount(deptUser.getLoginName());
            receiver.setName(deptUser.getUserName());
            receiver.setJob(deptUser.getJobName());
            // The token packs the push platform number and the push token as "platform,token"; for
            // example, 2 and "t1" give "2,t1". The activity later collects these strings by user
            // id.
            receiver.setToken(String.format("%d,%s", deptUser.getPushPlatform(), deptUser.getPushToken()));
            receivers.add(receiver);
        }
        return receivers;
    }

    public void initRecyclerView(Context context, RecyclerView recyclerView) {
        // A vertical linear list that measures its own size.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // 设置固定大小
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
    }

    // EventBus注册要求至少有一个订阅方法
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onReceiverEvent(ReceiverEvent event) {
    }

}
