/*
 * Builds the personal-center screen from the login token read once in onCreate. onCreateView
 * inflates the layout, hides the paper, invite and company rows, shows them again by company ids
 * and role bits, and fills name, masked mobile and avatar. It then registers on the EventBus and
 * wires each row to open its activity. Data sync events refresh the avatar, mobile or name from
 * that same token field, or hide the company row. onDestroyView clears Glide's memory cache and
 * unregisters from the bus, pairing with the register in onCreateView.
 */
package com.obtanor.juhan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.mine.CompanyActivity;
import com.obtanor.juhan.activity.mine.InviteActivity;
import com.obtanor.juhan.activity.mine.MsgCenterActivity;
import com.obtanor.juhan.activity.mine.MySheetActivity;
import com.obtanor.juhan.activity.mine.PersonalActivity;
import com.obtanor.juhan.activity.settings.SettingsActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.paper.MyPaperActivity;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.ximage.round.RoundedImageView;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.ImageLoader;
import com.obtanor.sdk.xutil.MaskUtil;
import com.obtanor.sdk.xutil.ToastUtil;
import com.obtanor.sdk.xwidget.supertextview.SuperTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心
 * 
 */
public class MineFragment extends Fragment {

    /**
     * Host activity, assigned in onCreateView before initViews, because loadAvatar and every click
     * handler use it.
     */
    private Context context;
    private View rootView;

    /**
     * Set once in onCreate and never replaced here, so later sync events read fields from this
     * same object.
     */
    private LoginToken loginToken;

    /**
     * 自定義圓角imageview
     */
    private RoundedImageView avatarView;

    private TextView userNameView;
    private TextView userMobileView;
    private SuperTextView settingsItem;
    private SuperTextView sheetItem;
    private SuperTextView paperItem;
    private SuperTextView inviteItem;
    private SuperTextView messageItem;
    private SuperTextView companyItem;

    /**
     * A null or empty number sets the text to "" instead of leaving the previous value on screen.
     */
    private void showMobile(String mobile) {
        String mobileStr = "";
        if (!TextUtils.isEmpty(mobile)) {
            mobileStr = MaskUtil.maskPhone(mobile);
        }
        userMobileView.setText(mobileStr);
    }

    /**
     * 权限路由
     */
    private void bindUserInfo() {
        // With no token, the three optional rows stay GONE and the name, mobile and avatar are
        // left untouched.
        if (loginToken != null) {
            // The checks below only ever set VISIBLE, so a row shown by one check stays shown
            // whatever the later checks say.
            if (loginToken.getCompanyId() == loginToken.getOriginalCompanyId()) {
                inviteItem.setVisibility(View.VISIBLE);
                paperItem.setVisibility(View.VISIBLE);
            }
            // 拥有权限
            if (AppSession.isBitSet(loginToken.getRoleRight(), 3)) {
                inviteItem.setVisibility(View.VISIBLE);
                companyItem.setVisibility(View.VISIBLE);
            }
            if (AppSession.isBitSet(loginToken.getRoleRight(), 7)) { // 拥有纸料权限
                // 显示纸料菜单
                paperItem.setVisibility(View.VISIBLE);
            }
            userNameView.setText(loginToken.getUserName());
            showMobile(loginToken.getMobile());
            // Needs context already set; onCreateView assigns it before initViews reaches this
            // call.
            loadAvatar();

        }
    }

    /**
     * Must run after rootView is inflated, since every lookup goes through it.
     */
    private void initViews() {

        avatarView = (RoundedImageView) rootView.findViewById(R.id.imageView);
        userNameView = (TextView) rootView.findViewById(R.id.tvUserName);
        userMobileView = (TextView) rootView.findViewById(R.id.tvUserMobile);
        settingsItem = (SuperTextView) rootView.findViewById(R.id.mine_settings);
        sheetItem = (SuperTextView) rootView.findViewById(R.id.mine_sheet);
        paperItem = (SuperTextView) rootView.findViewById(R.id.mine_paper);
        inviteItem = (SuperTextView) rootView.findViewById(R.id.mine_invite);
        messageItem = (SuperTextView) rootView.findViewById(R.id.mine_message);
        companyItem = (SuperTextView) rootView.findViewById(R.id.mine_company);

        // 默认不可见，需要根据权限ROUTER来显示
        paperItem.setVisibility(View.GONE);
        inviteItem.setVisibility(View.GONE);
        companyItem.setVisibility(View.GONE);

        bindUserInfo();
    }

    /**
     * Reads the avatar from the token on each call, so a sync event reloads whatever value the
     * token holds at that moment.
     */
    private void loadAvatar() {
        ImageLoader.getInstance().loadImage(context, loginToken.getAvatar(), avatarView, true);
    }

    /**
     * 设置界面的点击事件监听
     */
    private void setClickListeners() {
        // Every listener below follows the same pattern: it starts one activity, and any exception
        // is shown as a toast of its message rather than propagating out of the click.
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(context, PersonalActivity.class));
                } catch (Exception e) { 
                    ToastUtil.show(context, e.getMessage());
                }
            }
        });

        settingsItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {

            @Override
            public void onSuperTextViewClick(SuperTextView superTextView) {
                try {
                    startActivity(new Intent(context, SettingsActivity.class));
                } catch (Exception e) { 
                    ToastUtil.show(context, e.getMessage());
                }
            }

        });


        sheetItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView superTextView) {
                try {
                    Intent intent = new Intent(context, MySheetActivity.class);
                    startActivity(intent);
                } catch (Exception e) { 
                    ToastUtil.show(context, e.getMessage());
                }
            }
        });

        paperItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView superTextView) {
                try {
                    Intent intent = new Intent(context, MyPaperActivity.class);
                    startActivity(intent);
                } catch (Exception e) { 
                    ToastUtil.show(context, e.getMessage());
                }
            }
        });

        inviteItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView superTextView) {
                try {
                    startActivity(new Intent(context, InviteActivity.class));
                } catch (Exception e) { 
                    ToastUtil.show(context, e.getMessage());
                }
            }
        });

        companyItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {

            @Override
            public void onSuperTextViewClick(SuperTextView superTextView) {
                try {
                    startActivity(new Intent(context, CompanyActivity.class));
                } catch (Exception e) { 
                    ToastUtil.show(context, e.getMessage());
                }
            }
        });

        messageItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView superTextView) {
                try {
                    startActivity(new Intent(context, MsgCenterActivity.class));
                } catch (Exception e) { 
                    ToastUtil.show(context, e.getMessage());
                }
            }
        });
    }

    /**
     * The token is taken here, before any view exists, and reused if the view is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginToken = App.getLoginToken();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);

        // Assigned before initViews because bindUserInfo calls loadAvatar, which passes this
        // context to the image loader.
        context = getActivity();
        initViews();
        // Registered once per view creation and unregistered in onDestroyView, so events only
        // arrive while the views exist.
        EventBus.getDefault().register(this);
        setClickListeners();
        return rootView;
    }

    /**
     * 数据同步事件
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDataSyncEvent(DataSyncEvent dataSyncEvent) {
        // Only events with the flag set are handled. Type 200 routes on the code, converted with
        // DataUtil.toInt: 201 reloads the avatar, 203 the mobile and 204 the name, and other codes
        // do nothing. Type 400 hides the company row. Any exception is logged, not rethrown.
        if (dataSyncEvent != null && dataSyncEvent.isFlag()) {
            try {
                // 同步，拉取数据
                if (dataSyncEvent.getType() == 200) {
                    int code = DataUtil.toInt(dataSyncEvent.getCode());
                    // 头像
                    if (code == 201) {
                        loadAvatar();
                    }
                    // 手机号
                    if(code == 203) {
                        showMobile(this.loginToken.getMobile());
                    }
                    // 用户名
                    if(code == 204){
                        showUserName(this.loginToken.getUserName());
                    }
                } else if (dataSyncEvent.getType() == 400) {
                    // 退出该公司
                    companyItem.setVisibility(View.GONE);
                }
            } catch (Exception e) { 
                NetworkErrors.logException(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Glide.get returns the process-wide instance, so this drops every image held in its
        // memory cache, not only the avatar.
        Glide.get(context).clearMemory();
        // Must balance the register in onCreateView, or the bus would keep delivering to a
        // fragment whose views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void showUserName(String userName) {
        userNameView.setText(userName);
    }
}
