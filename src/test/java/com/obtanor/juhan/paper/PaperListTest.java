/*
 * Opens the 日报 paper list from the paper tab and checks its paging, how it opens a paper, how it
 * drops a paper deleted on the server, and what it shows when empty. firstPageOf12 seeds 12
 * papers, so with 10 rows on the first page the second page holds the other 2. scrollToEnd
 * imitates a scroll ending at the bottom, which is what asks for the next page, and one test makes
 * that request fail once to show the next scroll retries it.
 */
package com.obtanor.juhan.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.model.bean.SheetInfo;
import com.obtanor.sdk.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PaperApi;

/** The paper list pages, opens a paper, drops a deleted one, and tells of an empty list. */
@RunWith(RobolectricTestRunner.class)
public class PaperListTest extends PaperTestBase {

    /**
     * Returns -1 while the list has no adapter yet, so a wait for 10 or 12 rows cannot pass early;
     * otherwise the count less 2 is the number of data rows.
     */
    private static int rows(PaperListActivity list) {
        RecyclerView.Adapter<?> adapter = ((XRecyclerView) list.findViewById(R.id.rv_paper)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount() - 2;
    }

    /** The list of 12 papers, showing its first page; the last paper made is returned in last[0]. */
    private PaperListActivity firstPageOf12(PaperApi.Paper[] last) {
        for (int i = 0; i < 12; i++) {
            // Titles run 第0篇 to 第11篇; last[0] ends up holding the paper made last.
            last[0] = paper(1, 301, PaperApi.SAVED, "<paper><info><title>第" + i + "篇</title></info></paper>");
        }
        MainActivity main = paperTab();
        clickText(main, "日报");
        PaperListActivity list = start(PaperListActivity.class, nextStarted(main));
        waitUntil("the first page", () -> rows(list) == 10);
        // Five extra idle passes let work still pending after the first page arrives finish before
        // the test scrolls.
        for (int i = 0; i < 5; i++) {
            idle();
        }
        return list;
    }

    /** Scrolls to the end of the list, which asks for the next page. */
    private static XRecyclerView scrollToEnd(PaperListActivity list) {
        XRecyclerView view = list.findViewById(R.id.rv_paper);
        view.scrollToPosition(11);
        idle();
        // Calling onScrollStateChanged with SCROLL_STATE_IDLE directly runs the list's
        // end-of-scroll check, which a real fling would trigger.
        view.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        return view;
    }

    @Test
    public void pagesOpensAndDropsDeleted() {
        PaperApi.Paper[] made = new PaperApi.Paper[1];
        PaperListActivity list = firstPageOf12(made);
        PaperApi.Paper last = made[0];
        XRecyclerView view = scrollToEnd(list);
        waitUntil("the second page", () -> rows(list) == 12);
        idle();
        // After the second page is appended the list keeps its scroll position instead of jumping
        // back to the top.
        assertTrue(((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition() > 0);

        view.scrollToPosition(0);
        // After scrolling to the top, the first row with the user's name "li" is the paper made
        // last, so the list shows newest first.
        clickText(list, "li");
        SheetInfo opened = (SheetInfo) nextStarted(list).getSerializableExtra("sheet_intent_info");
        assertEquals(last.id, opened.getId());
        assertEquals(PaperApi.SAVED, opened.getStatus());
        assertEquals("工作日志", opened.getTypeName());

        // Status 0 on the server marks the paper deleted; tapping its row again shows the toast
        // and removes it, leaving 12 − 1 = 11 rows.
        last.status = 0;
        clickText(list, "li");
        waitForToast("档案已经被删除");
        assertEquals(11, rows(list));
    }

    @Test
    public void aFailedPageIsLoadedByTheNextScroll() {
        PaperListActivity list = firstPageOf12(new PaperApi.Paper[1]);
        // Every list request now throws on the server, so the next page fails with a toast.
        server.on("biz.papers.all", call -> {
            throw new IllegalStateException("the list is not available");
        });
        scrollToEnd(list);
        waitForToast("请求数据失败");
        // Registering the real handlers again and scrolling once more loads the page, so the
        // failed request did not stop paging.
        PaperApi.register(server);
        scrollToEnd(list);
        waitUntil("the second page", () -> rows(list) == 12);
    }

    @Test
    public void emptyFirstPage() {
        MainActivity main = paperTab();
        clickText(main, "日报");
        PaperListActivity list = start(PaperListActivity.class, nextStarted(main));
        waitForToast("暂无数据");
        // 0 rather than -1: the adapter exists but holds no data rows.
        assertEquals(0, rows(list));
    }
}
