/*
 * Shows one message passed in as the serializable "msg_view_data" extra, as MsgCenterActivity
 * sends it. The toolbar takes the title, or the subtitle when the title is empty; the status text
 * names 0 unread, 1 read, 3 agreed and 2 refused, and any other value unknown. Non-empty content
 * fills the body. With no extra the layout stays unfilled, and any exception is logged.
 */
package com.obtanor.juhan.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.model.bean.MsgNotification;
import com.obtanor.juhan.util.NetworkErrors;

/**
 * 消息通知页面显示
 */
public class MsgViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_view);
        try {
            MsgNotification msg = (MsgNotification) getIntent()
                    .getSerializableExtra("msg_view_data");
            if (msg != null) {
                TextView statusText = findViewById(R.id.tv_status);
                TextView contentText = findViewById(R.id.tv_content);
                String s = msg.getTitle();
                //初始化Toolbar，toolbar标题默认使用消息的title，若无，则用subTitle
                setupToolbarById(R.id.toolbar, TextUtils.isEmpty(s) ? msg.getSubTitle() : s);
                if (msg.getStatus() == 0) statusText.setText("未查看");
                else if (msg.getStatus() == 1) statusText.setText("已查看");
                else if (msg.getStatus() == 3) statusText.setText("已同意");
                else if (msg.getStatus() == 2) statusText.setText("已拒绝");
                else statusText.setText("未知");
                s = msg.getContent();
                if (!TextUtils.isEmpty(s)) contentText.setText(s);
            }
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

}
