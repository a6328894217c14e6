/*
 * Displays the signed-in user's profile rows (avatar, name, mobile and email) from the inherited
 * loginToken and opens editors for the avatar and the name. onCreate looks up the views and binds
 * the click handlers before loadProfile fills them. Edits come back through onActivityResult,
 * which matches them by request code, updates loginToken and refreshes the affected row. Glide's
 * memory cache is cleared when the activity is destroyed.
 */
package com.obtanor.juhan.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.sdk.xutil.ImageLoader;
import com.obtanor.sdk.xutil.MaskUtil;
import com.obtanor.sdk.xwidget.supertextview.SuperTextView;

public class PersonalActivity extends BaseActivity {
    private SuperTextView avatarView;
    private SuperTextView nameView;
    private SuperTextView mobileView;
    private SuperTextView emailView;
    /**
     * Distinct request codes; onActivityResult compares against them to tell which editor
     * returned.
     */
    private int avatarRequestCode = 903;
    private int nameRequestCode = 904;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        try {
            setupToolbarById(R.id.toolbar, getString(R.string.act_personal));
            // Views are looked up here before loadProfile writes text into them.
            initViews();
            loadProfile();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    private void loadProfile() {
        // With no token, nothing is filled in and the avatar is not loaded.
        if (loginToken != null) {
            if(!TextUtils.isEmpty(loginToken.getUserName())){
                nameView.setRightString(loginToken.getUserName());
                // The name row is disabled when the current company id differs from the original
                // one and bit 5 of the role rights is not set; otherwise it stays editable.
                if(loginToken.getCompanyId() != loginToken.getOriginalCompanyId()
                        && !AppSession.isBitSet(loginToken.getRoleRight(), 5)){
                    disableView(nameView);
                }
            }
            String mobile = loginToken.getMobile();
            if(!TextUtils.isEmpty(mobile)){
                // Mobile and email pass through MaskUtil before display, and their rows are
                // disabled whenever a value is present; bindListeners attaches no editor to these
                // rows.
                String mobileMasked = MaskUtil.maskPhone(mobile);
                mobileView.setRightString(mobileMasked);
                disableView(mobileView);
            }
            String email = loginToken.getEmail();
            if (!TextUtils.isEmpty(email)) {
                String emailMasked = MaskUtil.maskEmail(email);
                emailView.setRightString(emailMasked);
                disableView(emailView);
            }
            loadAvatar();
        }
    }

    private void disableView(SuperTextView textView) {
        textView.setEnabled(false);
    }

    private void initViews() {
        this.avatarView = (SuperTextView) findViewById(R.id.stv_avatar);
        this.nameView = (SuperTextView) findViewById(R.id.stv_username);
        this.mobileView = (SuperTextView) findViewById(R.id.stv_mobile);
        this.emailView = (SuperTextView) findViewById(R.id.stv_email);
        bindListeners();
    }

    private void loadAvatar() {
        // Glide delivers the loaded drawable to this target, which sets it as the avatar row's
        // right icon rather than into an ImageView.
        SimpleTarget<GlideDrawable> imageSimpleTarget = new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                avatarView.setRightIcon(resource);
            }
        };
        ImageLoader.getInstance().loadImageTarget(this, loginToken.getAvatar(), imageSimpleTarget);
    }

    private void bindListeners() {
        avatarView.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView tv) {
                Intent intent = new Intent(PersonalActivity.this,MyAvatarActivity.class);
                // The current avatar and name go out as extras, and the results come back under
                // the same keys, "my_avatar" and "my_name".
                intent.putExtra("my_avatar", loginToken.getAvatar());
                PersonalActivity.this.startActivityForResult(intent, avatarRequestCode);
            }
        });
        nameView.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView tv) {
                Intent intent = new Intent(PersonalActivity.this,MyNameActivity.class);
                intent.putExtra("my_name", loginToken.getUserName());
               PersonalActivity.this.startActivityForResult(intent, nameRequestCode);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, or results without data, are ignored. MyNameActivity
        // returns RESULT_OK even on failure, with the original name, so the name row then shows
        // the unchanged value.
        if(resultCode == Activity.RESULT_OK){
            if(data != null){
                try {
                    String newname;
                    if(requestCode == avatarRequestCode){
                        newname = data.getStringExtra("my_avatar");
                        // Updating the token first makes loadAvatar fetch the new avatar value.
                        loginToken.setAvatar(newname);
                        loadAvatar();
                    }else if(requestCode == nameRequestCode){
                        newname = data.getStringExtra("my_name");
                        nameView.setRightString(newname);
                        loginToken.setUserName(newname);
                    }
                }catch (Exception e){
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's in-memory cache before the activity is torn down.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }
}
