/*
 * Drives the company tab of CompanyActivity as the super admin. The full name is checked for blank
 * input, the centre point is picked through MapPositionActivity and its search screen, and the
 * save is verified both in the server state and by reopening the tab. Each picker is started by
 * hand from the intent the previous screen issued. Results are handed back with receiveResult,
 * because Robolectric does not deliver them between activities on its own. A second test presses
 * the relocate button twice and checks that the list still holds five places.
 */
package com.obtanor.juhan.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.MapPositionActivity;
import com.obtanor.juhan.activity.MapPositionSearchActivity;
import com.obtanor.juhan.fragment.config.CompanyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.State;

/** The company tab; full name and the centre point picked on the map, then saved. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest extends OrgTestBase {

    @Test
    public void fullNameAndAPlaceFoundOnTheMapAreSaved() {
        openCompany(0);
        View tab = tab(CompanyFragment.class);
        // Both name fields are expected to read boss before any edit, and save starts disabled.
        waitUntil("the company", () -> text(tab, R.id.com_fullname).equals("boss"));
        assertEquals("boss", text(tab, R.id.com_name));
        assertFalse(tab.findViewById(R.id.btn_save).isEnabled());
        // A single space counts as a missing full name, so saving it gives the full-name prompt.
        type(tab, R.id.com_fullname, " ");
        tab.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入单位全称", ShadowToast.getTextOfLatestToast());
        type(tab, R.id.com_fullname, "巨函科技有限公司");

        tab.findViewById(R.id.com_centerpoint).performClick();
        // The intent the tab issued is kept so the picker's result can later be delivered back
        // against the same request.
        Intent pickerIntent = nextStarted(company);
        MapPositionActivity picker = start(MapPositionActivity.class, pickerIntent);
        ListView places = picker.findViewById(R.id.lv_location_position);
        // The list is expected to fill with five nearby places; the address of the last one is
        // kept to tell when the list has refreshed.
        waitUntil("the places near the device", () -> places.getCount() == 5);
        String here = place(places, 4).address;
        // Dragging moves the map centre, and the wait passes once the fifth place's address
        // differs from the one noted.
        drag(picker.findViewById(R.id.bmapView));
        waitUntil("the places where the map was moved", () -> places.getCount() == 5 && !place(places, 4).address.equals(here));

        click(picker, R.id.iv_search);
        Intent searchIntent = nextStarted(picker);
        MapPositionSearchActivity search = start(MapPositionSearchActivity.class, searchIntent);
        // Blank input keeps the search button disabled, so whitespace alone is never searched.
        type(search, R.id.et_key, "  ");
        assertFalse(search.findViewById(R.id.tv_search).isEnabled());
        type(search, R.id.et_key, "天安门");
        click(search, R.id.tv_search);
        ListView found = search.findViewById(R.id.lv_position_search);
        waitUntil("the suggestions", () -> found.getCount() == 3);
        // Clicking the first suggestion sets the search screen's result, whose LatLng extra is the
        // point found.
        found.performItemClick(null, 0, 0);
        LatLng point = shadowOf(search).getResultIntent().getParcelableExtra("LatLng");
        // Handing that result to the picker recentres it; the wait compares the fifth place's
        // latitude with the point found.
        shadowOf(picker).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitUntil("the places at the point found", () -> places.getCount() == 5
                && place(places, 4).location.latitude == point.latitude);

        click(picker, R.id.tv_done);
        assertTrue(picker.isFinishing());
        // The picker's result, delivered to the company screen, fills the centre-point field as
        // latitude, comma, longitude, for example 39.9,116.4.
        shadowOf(company).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(point.latitude + "," + point.longitude, text(tab, R.id.com_centerpoint));
        tab.findViewById(R.id.btn_save).performClick();
        waitToast("保存成功");
        State.Company saved = state.companies.get(admin.companyId);
        // A delta of zero demands that exactly the same doubles reached the server state.
        assertEquals(point.latitude, saved.lat, 0);
        assertEquals(point.longitude, saved.lng, 0);

        // Reopening the tab reloads it, so the saved full name and a centre other than 0.0,0.0
        // show that the round trip worked.
        openTab(0);
        View again = tab(CompanyFragment.class);
        waitUntil("the saved company", () -> text(again, R.id.com_fullname).equals("巨函科技有限公司"));
        assertNotEquals("0.0,0.0", text(again, R.id.com_centerpoint));
    }

    @Test
    public void twoAddressesInQuickSuccessionListThePlacesOnce() {
        openCompany(0);
        tab(CompanyFragment.class).findViewById(R.id.com_centerpoint).performClick();
        MapPositionActivity picker = start(MapPositionActivity.class, nextStarted(company));
        ListView places = picker.findViewById(R.id.lv_location_position);
        waitUntil("the places near the device", () -> places.getCount() == 5);
        // Two presses in a row must not append two batches; after a second of idle time the list
        // still holds 5 places, not 10.
        click(picker, R.id.iv_location_original);
        click(picker, R.id.iv_location_original);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, places.getCount());
    }

    private static PoiInfo place(ListView places, int position) {
        // Adapter items are the PoiInfo values the picker lists.
        return (PoiInfo) places.getAdapter().getItem(position);
    }

    /** A finger drags the map 200 px to the left. */
    private static void drag(MapView map) {
        // Touches are sent to the map's first child view rather than to the MapView itself.
        View surface = map.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // One down, two moves and an up, 50 ms apart and all at y 500: x goes 500 → 400 → 300, a
        // 200 px drag to the left.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 500, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 400, 500, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 300, 500, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 300, 500, 0));
        idle();
    }
}
