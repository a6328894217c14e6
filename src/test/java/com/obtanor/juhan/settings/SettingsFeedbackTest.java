/*
 * Drives the help-feedback screen as a signed-in user and checks both its refusals and a full
 * submission. The first test tries to commit with no problem type ticked, then with too short a
 * description, and expects neither attempt to reach the server. The second test writes a real
 * JPEG, hands it to the screen as the media picker's answer, commits, and confirms the thank-you
 * dialog. It then reads the server's stored feedback to check the type, the trimmed text and the
 * uploaded picture's id.
 */
package com.obtanor.juhan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.settings.SettingsHelpFeedbackActivity;
import com.obtanor.sdk.dialog.message.MessageDialog;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import server.SettingsApi;

/** Feedback with a type, a description and a picture. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFeedbackTest extends SettingsTestBase {

    @Test
    public void feedbackNeedsATypeAndTenCharacters() {
        signedIn("li@juhan.test", "secret12");
        SettingsHelpFeedbackActivity feedback = start(SettingsHelpFeedbackActivity.class);
        // The padding is trimmed before counting, so this leaves 3 characters, which is well under
        // the ten the form needs.
        type(feedback, R.id.txt_detail, "  太短了  ");
        // No type box is ticked yet, so the type toast must come first: the type is checked before
        // the length.
        click(feedback, R.id.feedback_btn_commit);
        waitForToast("请选择你想反馈的问题类型");

        ((CheckBox) feedback.findViewById(R.id.cb_advice)).setChecked(true);
        // With a type now ticked, the same short text fails on its length instead.
        click(feedback, R.id.feedback_btn_commit);
        waitForToast("请输入不少于10个字的描述(不含首尾空格)");
        // Neither refused commit may send anything to the server.
        assertEquals(0, server.count("feedback.email"));
    }

    @Test
    public void feedbackWithAPictureReachesTheServer() throws Exception {
        signedIn("li@juhan.test", "secret12");
        SettingsHelpFeedbackActivity feedback = start(SettingsHelpFeedbackActivity.class);
        ((CheckBox) feedback.findViewById(R.id.cb_abnormal)).setChecked(true);
        type(feedback, R.id.txt_detail, "  提交工单后列表没有刷新出来  ");

        // A real 64x48 JPEG at quality 90 is written so that photo.length() gives the MediaItem a
        // true, non-zero size.
        File photo = new File(feedback.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        RecyclerView pictures = feedback.findViewById(R.id.rv_mediapicker);
        // Clicking the grid's first cell starts the picker for a result, and the next line
        // captures that request.
        pictures.getChildAt(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(feedback).getNextStartedActivityForResult();
        ArrayList<MediaItem> picked = new ArrayList<>(Collections.singletonList(
                new MediaItem(photo.getPath(), "photo.jpg", photo.length(), 1, 0, 0, "image/jpeg")));
        // -1 is Activity.RESULT_OK, and the list under "extra_media_selected" is what the screen
        // reads as the user's choice.
        shadowOf(feedback).receiveResult(picker.intent, -1, new Intent().putParcelableArrayListExtra("extra_media_selected", picked));

        click(feedback, R.id.feedback_btn_commit);
        waitUntil("the thank-you dialog", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("谢谢你的建议，我们将持续为你改进。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_message)).getText().toString());
        confirm();
        assertTrue(feedback.isFinishing());
        assertEquals(1, server.count("files.upload"));
        SettingsApi api = SettingsApi.of(state);
        assertEquals(Arrays.asList("功能异常"), api.feedback.get(0).getTypes());
        // The 13-character text is stored with its surrounding spaces removed.
        assertEquals("提交工单后列表没有刷新出来", api.feedback.get(0).getDetail());
        // The feedback refers to the file the upload created, so the picture is uploaded before
        // the feedback is sent.
        assertEquals(Collections.singletonList(state.files.get(0).id), api.feedback.get(0).getImages());
    }
}
