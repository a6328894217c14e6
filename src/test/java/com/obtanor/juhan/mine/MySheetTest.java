/*
 * Builds sheets and their arrivals straight into SheetApi's state, then checks MySheetActivity's
 * counts for today, the month's pie of sheet types and the month picker. sheet() and arrival()
 * read alice and bob, so twoUsers must run first. Later steps replace the server's answer for one
 * call so that a load fails.
 */
package com.obtanor.juhan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.mine.MySheetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.SheetApi;

/** Today's overview and the month statistics of my sheets, counted from the server's sheets. */
@RunWith(RobolectricTestRunner.class)
public class MySheetTest extends MineTestBase {

    /**
     * Ids come from state.nextId, so sheets never collide in the map they are stored in under
     * their id.
     */
    private SheetApi.Sheet sheet(long typeId, long creatorId, int status) {
        SheetApi.Sheet sheet = new SheetApi.Sheet();
        sheet.id = state.nextId();
        sheet.companyId = alice.companyId;
        sheet.typeId = typeId;
        sheet.creatorId = creatorId;
        sheet.status = status;
        SheetApi.of(state).sheets.put(sheet.id, sheet);
        return sheet;
    }

    /**
     * Every arrival is from bob to alice; receivedTime is a formatted time string.
     */
    private SheetApi.Arrival arrival(SheetApi.Sheet sheet, String receivedTime) {
        SheetApi.Arrival arrival = new SheetApi.Arrival();
        arrival.userId = alice.id;
        arrival.fromUserId = bob.id;
        arrival.receivedTime = receivedTime;
        sheet.arrivals.add(arrival);
        return arrival;
    }

    @Test
    public void theOverviewAndTheMonthCountTheServersSheets() {
        twoUsers();
        // Three sheets: one of type 1, created and committed by alice now; one of type 2 from bob
        // with an empty received time; and one of type 2 from bob, received now and owned by
        // alice. Each of today's four counts comes out as 1.
        sheet(1, alice.id, 1003).committed = System.currentTimeMillis();
        arrival(sheet(2, bob.id, 1001), "");
        SheetApi.Sheet received = sheet(2, bob.id, 1002);
        arrival(received, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        received.ownerId = alice.id;
        signIn("alice@juhan.test", "secret12");
        MySheetActivity page = start(MySheetActivity.class);

        waitUntil("today's overview", () -> "1".equals(text(page, R.id.today_sheet_commit)));
        assertEquals("1", text(page, R.id.today_sheet_todo));
        assertEquals("1", text(page, R.id.today_sheet_create));
        assertEquals("1", text(page, R.id.today_sheet_receive));
        ViewGroup legend = page.findViewById(R.id.legendLayout);
        waitUntil("the legend named", () -> find(legend, "巡检工单") != null);
        // The legend must hold exactly two children.
        assertEquals(2, legend.getChildCount());

        PieChart month = page.findViewById(R.id.chart_pie_type);
        waitUntil("the month's pie", () -> month.getData() != null);
        // The month's pie has a single slice, with data 1L and value 1.
        assertEquals(1, month.getData().getDataSetByIndex(0).getEntryCount());
        PieEntry repairs = month.getData().getDataSetByIndex(0).getEntryForIndex(0);
        assertEquals(1L, repairs.getData());
        assertEquals(1f, repairs.getY(), 0f);

        // March 2020 has no data, so the page shows the toast, titles the chart with that month
        // and clears the pie.
        pickMonth(page, 3);
        waitForToast("暂无查询月份的数据");
        assertEquals("2020年3月完成", text(page, R.id.tvChartTitle));
        assertNull("no slice of the month before", month.getData());

        // The handler for this call now returns a reply the page treats as a failed load. The next
        // pick must show the failure toast while the title still changes to April.
        server.on("biz.mysheet.count.type", call -> call.ok(JSON.parseArray("[{\"list\":[2]}]")));
        pickMonth(page, 4);
        waitForToast("加载失败，请检查网络");
        assertEquals("2020年4月完成", text(page, R.id.tvChartTitle));
    }

    private static void pickMonth(MySheetActivity page, int month) {
        page.findViewById(R.id.ivDateMonth).performClick();
        // dialog() waits for the picker to show; year and month are set on its NumberPickers
        // before the positive button confirms.
        Dialog picker = dialog();
        ((NumberPicker) picker.findViewById(com.obtanor.sdk.R.id.date_picker_year)).setValue(2020);
        ((NumberPicker) picker.findViewById(com.obtanor.sdk.R.id.date_picker_month)).setValue(month);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }
}
