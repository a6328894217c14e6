/*
 * Saves and archives a seeded 日报 paper through CommonPaperActivity and checks what the server
 * keeps. open() reaches the form from the paper list, starting the list only on its first call, so
 * one test can reopen the paper several times. An archived paper reopens with save and archive
 * disabled, and a business type without the archive right keeps archive disabled.
 */
package com.obtanor.juhan.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PaperApi;

/** Save a paper, archive it; an archived paper can no longer be saved. */
@RunWith(RobolectricTestRunner.class)
public class SaveArchiveTest extends PaperTestBase {

    /**
     * Kept between open() calls so later calls reopen the paper from the same list.
     */
    private PaperListActivity list;

    private CommonPaperActivity open() {
        if (list == null) {
            MainActivity main = paperTab();
            clickText(main, "日报");
            list = start(PaperListActivity.class, nextStarted(main));
        }
        // The row showing the user's name "li" opens the only seeded paper.
        clickText(list, "li");
        return formShown(nextStarted(list));
    }

    @Test
    public void saveThenArchive() {
        PaperApi.Paper paper = paper(1, 301, PaperApi.SAVED,
                "<paper><info><title>周一日报</title><content></content><photos>files/1/7.jpg</photos></info></paper>");
        CommonPaperActivity form = open();
        assertEquals("周一日报", text(form, "标题").editText.getText().toString());
        text(form, "内容").editText.setText("写完了");
        click(form, R.id.btn_save);
        waitForToast("保存成功");
        assertTrue(paper.xml, paper.xml.contains("<content>写完了</content>"));
        // Saving replaces the content but keeps the photos already in the stored XML.
        assertTrue(paper.xml, paper.xml.contains("<photos>files/1/7.jpg</photos>"));

        form = open();
        click(form, R.id.btn_archive);
        // Archiving asks for confirmation first, so nothing is sent until OK is pressed.
        confirm();
        waitForToast("归档成功");
        assertEquals(PaperApi.ARCHIVED, paper.status);

        CommonPaperActivity archived = open();
        assertFalse(archived.findViewById(R.id.btn_save).isEnabled());
        assertFalse(archived.findViewById(R.id.btn_archive).isEnabled());
        // The archived stamp is being loaded (Glide's request is the view's tag).
        assertNotNull(archived.findViewById(R.id.iv_status).getTag());
        // The form opened before archiving has no stamp request, unlike the archived one.
        assertNull(form.findViewById(R.id.iv_status).getTag());
    }

    @Test
    public void archiveRightIsNeeded() {
        // Rights 3 on business type 301 leave save enabled but archive disabled.
        rights(301, 3);
        paper(1, 301, PaperApi.SAVED, "<paper><info><title>周一日报</title></info></paper>");
        CommonPaperActivity form = open();
        assertTrue(form.findViewById(R.id.btn_save).isEnabled());
        assertFalse(form.findViewById(R.id.btn_archive).isEnabled());
    }
}
