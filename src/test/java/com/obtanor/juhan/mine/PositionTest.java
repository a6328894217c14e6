/*
 * Drives PositionActivity against the server's sheet state: each test seeds positions for alice,
 * starts the map, then checks where the map is centred, how many track requests the server
 * counted, or which toast appeared. The @Before signs alice in, so every point added by position()
 * belongs to the signed-in user. Results are read from the MapView's MapStatus and, in one test,
 * from the activity's private trackPoints field through reflection, so renaming that field breaks
 * the test at run time.
 */
package com.obtanor.juhan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.mine.PositionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import server.SheetApi;

/** The position map draws the department's positions and the user's track from the server. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest extends MineTestBase {

    @Before
    public void signedIn() {
        // twoUsers() must run first because it provides alice, whose id position() stamps on every
        // point and whose login is used next.
        twoUsers();
        signIn("alice@juhan.test", "secret12");
    }

    /**
     * Adds one point to the server's list, stamped with the current time; the tests call it before
     * starting the activity so the first load already sees the points.
     */
    private void position(double lat, double lng) {
        SheetApi.Position position = new SheetApi.Position();
        position.userId = alice.id;
        position.lat = lat;
        position.lng = lng;
        position.time = System.currentTimeMillis();
        SheetApi.of(state).positions.add(position);
    }

    /**
     * Compares the map's target within 1e-6 degrees to absorb floating-point error, while the zoom
     * must match exactly.
     */
    private static boolean centredOn(PositionActivity map, double lat, double lng, float zoom) {
        MapStatus status = ((MapView) map.findViewById(R.id.mapView)).getMap().getMapStatus();
        return Math.abs(status.target.latitude - lat) < 1e-6 && Math.abs(status.target.longitude - lng) < 1e-6 && status.zoom == zoom;
    }

    @Test
    public void theMapShowsTheDepartmentsPositionsThenTheTrack() {
        position(30, 120);
        position(32, 122);
        PositionActivity map = start(PositionActivity.class);

        // With points (30,120) then (32,122), the department view centres on the later point at
        // zoom 16.
        waitUntil("the department's last positions", () -> centredOn(map, 32, 122, 16));
        shadowOf(map).clickMenuItem(R.id.menu_mapview_track);
        // The track view centres on the mean of the two points: (30+32)/2 = 31 and (120+122)/2 =
        // 121, at zoom 15.
        waitUntil("the track, centred on its mean", () -> centredOn(map, 31, 121, 15));
        assertEquals(1, server.count("gps.track.user"));
    }

    @Test
    public void twoQuickTapsKeepOneReplysTrack() throws Exception {
        position(30, 120);
        position(32, 122);
        PositionActivity map = start(PositionActivity.class);
        waitUntil("the department's last positions", () -> centredOn(map, 32, 122, 16));
        // Two taps before any reply arrives send two track requests; once the server has counted
        // both, settle() lets both replies run.
        shadowOf(map).clickMenuItem(R.id.menu_mapview_track);
        shadowOf(map).clickMenuItem(R.id.menu_mapview_track);
        waitUntil("both replies", () -> server.count("gps.track.user") == 2);
        settle();

        Field trackPoints = PositionActivity.class.getDeclaredField("trackPoints");
        trackPoints.setAccessible(true);
        // Two points means the list holds one reply's two points; if both replies were appended it
        // would hold four.
        assertEquals(2, ((List<?>) trackPoints.get(map)).size());
    }

    @Test
    public void aReplyAfterLeavingIsDropped() throws Exception {
        // The activity is created and destroyed while the test holds the lock on state, so the
        // reply to the location request can only be handled after the screen is gone.
        synchronized (state) { // the server answers only once the screen is gone
            Robolectric.buildActivity(PositionActivity.class).setup().pause().stop().destroy();
        }
        waitUntil("the request", () -> server.count("gps.location.get") == 1);
        settle();
        // No toast at all shows the late reply was not shown on the destroyed screen.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Gives the replies the server sent time to reach the main thread and runs them. */
    private static void settle() throws InterruptedException {
        // Ten rounds of a 20 ms sleep followed by idle(), about 200 ms in all, so replies posted
        // during an earlier round still get run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void withoutPositionsTheMapSaysSo() {
        // Nothing is seeded here, so both the first load and the track request come back with
        // nothing and each shows its own toast.
        PositionActivity map = start(PositionActivity.class);
        waitForToast("未获取到位置数据");

        shadowOf(map).clickMenuItem(R.id.menu_mapview_track);
        waitForToast("未获取到轨迹数据");
    }
}
