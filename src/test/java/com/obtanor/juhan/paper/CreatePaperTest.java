/*
 * Creates papers through the main screen's "more" menu, the paper type list and the
 * CommonPaperActivity form, then inspects what the paper server stored. The first test shows that
 * the required field stops both the upload and the create call, then fills it, attaches a picture
 * and reads the stored bytes back through AppConfig.baseUrl plus the file id taken from the
 * paper's XML. The second replaces the upload reply with one whose first entry fails, to check
 * that each picker keeps its own file instead of the next file shifting into the failed slot. The
 * rest cover the edit right and FileUtil's null case.
 */
package com.obtanor.juhan.paper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;

import com.alibaba.fastjson.JSONAware;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.model.BaseResponse;
import com.obtanor.sdk.base.AppConfig;
import com.obtanor.sdk.xutil.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import server.PaperApi;

/** A new paper from "more" on the paper tab, with a required field and a picture. */
@RunWith(RobolectricTestRunner.class)
public class CreatePaperTest extends PaperTestBase {

    @Test
    public void createWithPicture() throws Exception {
        MainActivity main = paperTab();
        shadowOf(main).clickMenuItem(R.id.menu_action_more);
        PaperTypeActivity types = start(PaperTypeActivity.class, nextStarted(main));
        clickText(types, "日报");
        CommonPaperActivity form = formShown(nextStarted(types));
        // Masking with TYPE_MASK_CLASS drops flag bits such as multi-line, so only the input class
        // is compared.
        assertEquals(InputType.TYPE_CLASS_TEXT, text(form, "内容").editText.getInputType() & InputType.TYPE_MASK_CLASS);

        click(form, R.id.btn_create);
        waitForToast("标题不允许为空");
        // A sum of 0 proves neither the upload nor the create request was sent while the required
        // field was empty.
        assertEquals(0, server.count("files.upload") + server.count("biz.paper.create"));

        text(form, "标题").editText.setText("周一日报");
        byte[] picture = "a picture's bytes".getBytes("UTF-8");
        attach(form, "图片", picture);
        click(form, R.id.btn_create);
        waitForToast("创建成功");

        // The base @Before seeds no papers, so the only stored paper is the one this form just
        // created.
        PaperApi.Paper paper = papers().values().iterator().next();
        assertEquals(PaperApi.SAVED, paper.status);
        assertEquals(user.id, paper.userId);
        assertEquals(301, paper.bizTypeId);
        assertTrue(paper.xml, paper.xml.contains("<title>周一日报</title>"));
        // (?s) lets . match newlines, so the replacement keeps only the text between the photos
        // tags, e.g. "...<photos>files/1/9.jpg</photos>..." becomes "files/1/9.jpg".
        String fileId = paper.xml.replaceAll("(?s).*<photos>(.*)</photos>.*", "$1");
        try (InputStream in = new URL(AppConfig.baseUrl + fileId).openStream()) {
            // The bytes fetched from the stored file id must equal the attached bytes, proving the
            // upload stored exactly what the form sent.
            assertArrayEquals(picture, in.readAllBytes());
        }
        assertTrue(form.isFinishing());
    }

    /** The upload's reply of a server that failed the first file without a word. */
    static class FirstFileFailed extends BaseResponse implements JSONAware {
        @Override
        public String toJSONString() {
            return "[{\"flag\":false,\"code\":\"500\"},{\"flag\":true,\"code\":\"200\",\"fid\":\"files/1/9.jpg\"}]";
        }
    }

    @Test
    public void aFileTheServerFailsLeavesTheNextPickersPictureInPlace() throws Exception {
        // Adds a second media field labelled 附图 with length 1 to business type 301's template
        // before the app loads it, so the form has two pickers and sends two files.
        state.data.root.getJSONArray("paper_biztypes").stream().map(o -> (com.alibaba.fastjson.JSONObject) o)
                .filter(o -> o.getLongValue("btid") == 301).forEach(o -> o.put("template", o.getString("template")
                        .replace("</info>", "<plan label=\"附图\" type=\"media\" length=\"1\"></plan></info>")));
        server.on("files.upload", call -> new FirstFileFailed());
        MainActivity main = paperTab();
        shadowOf(main).clickMenuItem(R.id.menu_action_more);
        PaperTypeActivity types = start(PaperTypeActivity.class, nextStarted(main));
        clickText(types, "日报");
        CommonPaperActivity form = formShown(nextStarted(types));
        text(form, "标题").editText.setText("周二日报");
        attach(form, "图片", "a picture".getBytes("UTF-8"));
        attach(form, "附图", "another picture".getBytes("UTF-8"));
        click(form, R.id.btn_create);
        waitForToast("创建成功");

        String xml = papers().values().iterator().next().xml;
        // The first picker's file failed, so its element is empty; either serialised form of an
        // empty element is accepted.
        assertTrue(xml, xml.contains("<photos></photos>") || xml.contains("<photos/>"));
        // The only fid in the reply lands in the second picker's element, not in the first.
        assertTrue(xml, xml.contains("<plan>files/1/9.jpg</plan>"));
    }

    @Test
    public void editRightIsNeededToCreate() {
        // With business type 301's rights set to 1, choosing that type shows the toast and starts
        // no screen.
        rights(301, 1);
        MainActivity main = paperTab();
        shadowOf(main).clickMenuItem(R.id.menu_action_more);
        PaperTypeActivity types = start(PaperTypeActivity.class, nextStarted(main));
        clickText(types, "日报");
        waitForToast("没有编辑档案权限");
        assertNoScreenStarted(types);
    }

    @Test
    public void aNullFileNameGivesNoExtension() {
        assertNull(FileUtil.getFileExtension(null));
    }
}
