/*
 * Counts the user's papers per type through MyPaperActivity, opened from nav tab 4 of the main
 * screen. Three papers are seeded: two of type 1 with business type 301 (one SAVED, one ARCHIVED)
 * and one SAVED paper of type 2 with business type 401. The test then switches the status filter
 * to archived and the period to a month of the previous year, checking the rows shown after each
 * change.
 */
package com.obtanor.juhan.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.NumberPicker;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.sdk.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import server.PaperApi;

/** The user's paper counts per type for a day or a month and a status. */
@RunWith(RobolectricTestRunner.class)
public class MyPaperTest extends PaperTestBase {

    @Test
    public void countsByPeriodAndStatus() {
        paper(1, 301, PaperApi.SAVED, "<paper/>");
        paper(1, 301, PaperApi.ARCHIVED, "<paper/>");
        paper(2, 401, PaperApi.SAVED, "<paper/>");
        MainActivity main = startMain();
        MainActivity.selectNavTab(4);
        idle();
        click(main, R.id.mine_paper);
        MyPaperActivity mine = start(MyPaperActivity.class, nextStarted(main));
        // Under the default filters a row shows a count of 2, and the 会议记录 row is shown as well.
        waitUntil("the counts", () -> find(mine.getWindow().getDecorView(), "2 个") != null);
        assertNotNull(find(mine.getWindow().getDecorView(), "会议记录"));

        click(mine, R.id.rb_archived);
        // Only the archived type 1 paper is left, so its count drops to 1 and the 会议记录 row
        // disappears, since that type's only paper is SAVED.
        waitUntil("the archived count", () -> find(mine.getWindow().getDecorView(), "会议记录") == null);
        assertNotNull(find(mine.getWindow().getDecorView(), "1 个"));

        click(mine, R.id.rb_month);
        click(mine, R.id.tv_datevalue);
        NumberPicker year = ShadowDialog.getLatestDialog().findViewById(R.id.date_picker_year);
        // All papers were made in the current year, so choosing the previous year's month must
        // match none of them.
        year.setValue(Calendar.getInstance().get(Calendar.YEAR) - 1);
        confirm();
        waitForToast("暂无数据");
        // The adapter count less 2 is the number of data rows; 0 shows the list was emptied
        // instead of keeping the old rows.
        assertEquals(0, ((XRecyclerView) mine.findViewById(R.id.rv_list)).getAdapter().getItemCount() - 2);
        assertNull(find(mine.getWindow().getDecorView(), "1 个"));
    }
}
