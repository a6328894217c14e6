package com.obtanor.juhan.paper;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.model.bean.SheetInfo;
import com.obtanor.sdk.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PaperApi;

/** Job C2: the paper list pages, opens a paper, drops a deleted one, and tells of an empty list. */
@RunWith(RobolectricTestRunner.class)
public class PaperListTest extends PaperTestBase {

    private static int rows(PaperListActivity list) {
        RecyclerView.Adapter<?> adapter = ((XRecyclerView) list.findViewById(R.id.rv_paper)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount() - 2;
    }

    @Test
    public void pagesOpensAndDropsDeleted() {
        PaperApi.Paper last = null;
        for (int i = 0; i < 12; i++) {
            last = paper(1, 301, PaperApi.SAVED, "<paper><info><title>第" + i + "篇</title></info></paper>");
        }
        MainActivity main = paperTab();
        clickText(main, "日报");
        PaperListActivity list = start(PaperListActivity.class, nextStarted(main));
        waitUntil("the first page", () -> rows(list) == 10);

        XRecyclerView view = list.findViewById(R.id.rv_paper);
        for (int i = 0; i < 5; i++) {
            idle();
        }
        view.scrollToPosition(11);
        idle();
        view.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitUntil("the second page", () -> rows(list) == 12);

        view.scrollToPosition(0);
        clickText(list, "li");
        SheetInfo opened = (SheetInfo) nextStarted(list).getSerializableExtra("sheet_intent_info");
        assertEquals(last.id, opened.getId());
        assertEquals(PaperApi.SAVED, opened.getStatus());
        assertEquals("工作日志", opened.getTypeName());

        last.status = 0;
        clickText(list, "li");
        waitForToast("档案已经被删除");
        assertEquals(11, rows(list));
    }

    @Test
    public void emptyFirstPage() {
        MainActivity main = paperTab();
        clickText(main, "日报");
        PaperListActivity list = start(PaperListActivity.class, nextStarted(main));
        waitForToast("暂无数据");
        assertEquals(0, rows(list));
    }
}
