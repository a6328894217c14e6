/*
 * Drives the sheet screen with Robolectric against the server state the base class keeps. Each
 * test signs in with mainAs, then opens either a new sheet with newSheet or a received one with
 * openFromTab. It works form fields found by their label through field, and checks the screen, a
 * toast or the sheet XML stored on the server. Templates are edited with template and server state
 * is shaped before the app loads them, so those calls must come before mainAs or newSheet. Every
 * test starts from colleagues, so Alice and Bob share one company, department and role unless a
 * test changes that.
 */
package com.obtanor.juhan.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.CommonSheetActivity;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.activity.MapViewActivity;
import com.obtanor.juhan.activity.TypesActivity;
import com.obtanor.juhan.activity.receivers.SheetReceiverActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.config.AppGlobals;
import com.obtanor.juhan.sheet.widget.MyEditText;
import com.obtanor.juhan.sheet.widget.MySwitch;
import com.obtanor.juhan.sheet.widget.listview.MyListView;
import com.obtanor.juhan.sheet.widget.mapview.MyMapView;
import com.obtanor.juhan.sheet.widget.mediapicker.MyMediaPicker;
import com.obtanor.juhan.sheet.widget.selector.MySelector;
import com.obtanor.juhan.sheet.widget.spinner.MySpinner;
import com.obtanor.juhan.socket.udp.UdpUtil;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import server.SheetApi;
import server.State;

/** A new sheet from its type, the receivers' rules and the form's fields. */
@RunWith(RobolectricTestRunner.class)
public class SheetFormTest extends SheetTestBase {

    @Before
    public void setUp() {
        // Each test needs the two users, so they are registered before every one.
        colleagues();
    }

    @Test
    public void moreOpensTypesAndABusinessTypeOpensANewSheet() {
        MainActivity main = mainAs("alice@juhan.test");
        // With the cached type maps cleared the types screen has nothing to show, and the test
        // expects its retry text; tapping it must make exactly one base.data.sheet request.
        AppSession.setSheetTypesById(null);
        AppSession.setSheetBizTypesByType(null);
        shadowOf(main).clickMenuItem(R.id.menu_action_more);
        // start builds the screen from the given intent and records its controller, so it is
        // closed after the test.
        TypesActivity types = start(TypesActivity.class, nextStarted(main));
        clickText(types, "点击重试");
        waitUntil("the types reloaded", () -> server.count("base.data.sheet") == 1);
        // The category and then the business type are picked by their shown text; the second tap
        // starts the new sheet screen.
        clickText(types, "巡检工单");
        clickText(types, "日常巡检");
        CommonSheetActivity sheet = formShown(start(CommonSheetActivity.class, nextStarted(types)));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_create).getVisibility());
        assertTrue(field(sheet, "地点") instanceof MyEditText);
    }

    @Test
    public void onlyTheTemplatesJobsMayReceiveAndNoPickSendsNothing() {
        // Only Bob gets the job named here; the test expects the template of business type 201 to
        // admit just that job, so picking Alice is refused with a toast and done stays disabled.
        bob.job = "巡检员";
        mainAs("alice@juhan.test");
        CommonSheetActivity sheet = newSheet(201, "日常巡检");
        click(sheet, R.id.btn_create);
        SheetReceiverActivity page = start(SheetReceiverActivity.class, nextStarted(sheet));
        clickText(page, "alice (alice@juhan.test)");
        waitForToast("alice没有权限接收该工单");
        assertFalse(page.findViewById(R.id.tv_done).isEnabled());
        clickText(page, "bob (bob@juhan.test)");
        assertTrue(page.findViewById(R.id.tv_done).isEnabled());
        // Backing out of the receiver page without confirming must create nothing, so
        // biz.sheet.create is never called.
        page.onBackPressed();
        idle();
        assertEquals(0, server.count("biz.sheet.create"));
    }

    @Test
    public void withoutRight18ADepartmentSwitchDropsThePicks() {
        // Bob moves to a new department, so he is listed under it and no longer beside Alice.
        state.membership(bob.companyId, bob.id).deptId = state.addDepartment(alice.companyId, "维修部").id;
        // Clearing bit 17 (1 << 17) of Alice's role removes the right the test name numbers 18;
        // without it a department switch is expected to drop the picks made so far.
        state.roles.get(state.membership(alice.companyId, alice.id).roleId).permission &= ~(1 << 17);
        mainAs("alice@juhan.test");
        CommonSheetActivity sheet = newSheet(101, "设备维修");
        click(sheet, R.id.btn_create);
        SheetReceiverActivity page = start(SheetReceiverActivity.class, nextStarted(sheet));
        clickText(page, "alice (alice@juhan.test)");
        assertTrue(page.findViewById(R.id.tv_done).isEnabled());
        // Alice is picked first, then Bob in the other department; switching department once more
        // must empty the selection, so done is disabled and the selected text is empty.
        clickText(page, "维修部");
        clickText(page, "bob (bob@juhan.test)");
        clickText(page, "综合部");
        assertFalse(page.findViewById(R.id.tv_done).isEnabled());
        assertEquals("", ((android.widget.TextView) page.findViewById(R.id.et_selected)).getText().toString());
    }

    @Test
    public void fieldsFollowTheTemplateAndPhotosAreUploaded() throws Exception {
        mainAs("alice@juhan.test");
        CommonSheetActivity sheet = newSheet(101, "设备维修");
        // The template of type 101 fixes the widget class of each label; the selector shows its
        // default option and the switch starts disabled on a new sheet.
        assertTrue(field(sheet, "计划完成") instanceof MyEditText);
        assertTrue(field(sheet, "紧急程度") instanceof MySelector);
        assertEquals("一般", ((MySelector) field(sheet, "紧急程度")).textField.getText().toString());
        assertTrue(field(sheet, "工时") instanceof MyEditText);
        assertTrue(field(sheet, "已修复") instanceof MySwitch);
        assertTrue(field(sheet, "更换配件") instanceof MyListView);
        assertFalse(((MySwitch) field(sheet, "已修复")).switchView.isEnabled());

        // A small real file is handed to the media picker as a picked photo, with its path set as
        // well as its Uri.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        MediaItem item = new MediaItem(1, Uri.fromFile(photo));
        item.path = photo.getPath();
        ArrayList<MediaItem> photos = new ArrayList<>();
        photos.add(item);
        ((MyMediaPicker) field(sheet, "现场照片")).setSelectedList(photos);
        send(sheet, R.id.btn_create, "bob (bob@juhan.test)");
        waitForToast("发起成功");
        // The uploaded file is the first the server stored, and the sheet XML must name it by its
        // id inside the photos element.
        State.StoredFile stored = state.files.get(0);
        assertTrue(sheets().sheets.values().iterator().next().xml.contains("<photos>" + stored.id + "</photos>"));
    }

    @Test
    public void aDefaultFillsAnEmptyFieldAndIsSent() {
        // template does a plain text replace on the stored template, so the from string must match
        // exactly; adding defaults must give the empty address its value, which is also sent.
        template(101, "<address label=\"地址\" type=\"textedit\">", "<address label=\"地址\" type=\"textedit\" defaults=\"一号车间\">");
        mainAs("alice@juhan.test");
        CommonSheetActivity sheet = newSheet(101, "设备维修");
        assertEquals("一号车间", ((MyEditText) field(sheet, "地址")).getText());
        send(sheet, R.id.btn_create, "bob (bob@juhan.test)");
        waitForToast("发起成功");
        assertTrue(sheets().sheets.values().iterator().next().xml.contains("<address>一号车间</address>"));
    }

    @Test
    public void aSwitchDefaultIsSaved() {
        // The fixed switch loses its content 0 and gets defaults 1; the received sheet must show
        // it checked, and saving must write 1.
        template(101, "<fixed label=\"已修复\" type=\"bool\">0</fixed>", "<fixed label=\"已修复\" type=\"bool\" defaults=\"1\"></fixed>");
        // stored is the server's own sheet object, so the assert after the save reads what the
        // save wrote into it.
        SheetApi.Sheet stored = receivedByBob(sheetFor(bob));
        CommonSheetActivity sheet = openFromTab(mainAs("bob@juhan.test"), 1, "设备维修");
        assertTrue(((MySwitch) field(sheet, "已修复")).switchView.isChecked());
        click(sheet, R.id.btn_save);
        waitForToast("保存成功");
        assertTrue(stored.xml, stored.xml.contains("<fixed>1</fixed>"));
    }

    @Test
    public void aNumberAboveItsMinimumIsTypedDigitByDigit() {
        // Raising the minimum of hours to 8 makes a lone 1 fall below it; typing 1 and then 2 must
        // still end as 12, with the first digit neither rejected nor clamped.
        template(101, "min=\"0\" max=\"24\"", "min=\"8\" max=\"24\"");
        receivedByBob(sheetFor(bob));
        CommonSheetActivity sheet = openFromTab(mainAs("bob@juhan.test"), 1, "设备维修");
        MyEditText hours = (MyEditText) field(sheet, "工时");
        hours.editText.getText().append("1");
        hours.editText.getText().append("2");
        assertEquals("12", hours.getText());
    }

    @Test
    public void aCascadeReplacesOnlyTheWholeLineItExtends() {
        // Inserted before the address element: a selector kind whose options are separated by
        // escaped >>, a child selector sub that it fills, and a next field note that the chosen
        // pair extends.
        template(101, "<address", "<kind label=\"类别\" type=\"selector\" length=\"2\" options=\"水果&gt;&gt;梨&gt;&gt;桃\" childs=\"sub\" next=\"note\"></kind>"
                + "<sub label=\"品种\" type=\"selector\" length=\"2\"></sub><note label=\"备注\" type=\"textedit\"></note><address");
        mainAs("alice@juhan.test");
        CommonSheetActivity sheet = newSheet(101, "设备维修");
        // The note starts with the lines 梨 and 梨汁; the expected result is 梨汁 and then 水果:梨, so
        // only the whole line 梨 goes and the new line is added at the end, while 梨汁, which merely
        // contains it, stays.
        fill(sheet, "备注", "梨\r\n梨汁");
        ((MySpinner) field(sheet, "类别")).setSelection(1, false);
        // idle lets the first selector's change fill the child selector before the child is set.
        idle();
        ((MySpinner) field(sheet, "品种")).setSelection(1, false);
        idle();
        assertEquals("梨汁\r\n水果:梨", ((MyEditText) field(sheet, "备注")).getText());
    }

    @Test
    public void aSelectorOpenWhenTheScreenIsRecreatedIsClosed() {
        mainAs("alice@juhan.test");
        CommonSheetActivity sheet = newSheet(101, "设备维修");
        ((MySelector) field(sheet, "紧急程度")).textField.performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // recreate destroys and rebuilds the activity; the selector dialog opened before must not
        // stay showing afterwards.
        sheet.recreate();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aStoredFileWithoutExtensionIsShown() {
        SheetApi.Sheet stored = receivedByBob(sheetFor(bob));
        // The regex matches both empty forms of the photos element; the stored path has no file
        // extension, and the picker must still list one item.
        stored.xml = stored.xml.replaceAll("<photos/>|<photos></photos>", "<photos>files/1/77</photos>");
        CommonSheetActivity sheet = openFromTab(mainAs("bob@juhan.test"), 1, "设备维修");
        assertEquals(1, ((MyMediaPicker) field(sheet, "现场照片")).getSelectedList().size());
    }

    @Test
    public void switchAndListAreSavedAndMapFieldsShowPointsAndTrack() {
        SheetApi.Sheet stored = receivedByBob(sheetFor(bob));
        // Two points separated by a semicolon, each given as lat,lng; they must reach the map
        // screen unchanged in the baidu_data extra.
        stored.xml = stored.xml.replaceAll("<points/>|<points></points>", "<points>30.5,120.1;30.7,120.3</points>");
        MainActivity main = mainAs("bob@juhan.test");
        // The position set here is sent over UDP, and the wait holds until the server has stored
        // it, so the track asked for below is not empty.
        AppGlobals.latitude = 30.6;
        AppGlobals.longitude = 120.2;
        UdpUtil.getInstance().sendLocation(alice.id);
        waitUntil("the position stored", () -> sheets().positions.stream().anyMatch(p -> p.lat == 30.6));

        CommonSheetActivity sheet = openFromTab(main, 1, "设备维修");
        ((MySwitch) field(sheet, "已修复")).switchView.performClick();
        MyListView parts = (MyListView) field(sheet, "更换配件");
        // Each insert takes the current part and quantity fields, and the quantity stays 2 for the
        // second row; rows are joined by commas and their fields by |, giving 轴承|2,垫圈|2.
        fill(sheet, "配件", "轴承");
        fill(sheet, "数量", "2");
        parts.insertButton.performClick();
        fill(sheet, "配件", "垫圈");
        parts.insertButton.performClick();
        assertEquals("轴承|2,垫圈|2", parts.getText());
        // Selecting the row 垫圈|2 and removing it leaves only 轴承|2, which the saved XML must hold.
        clickText(sheet, "垫圈|2");
        parts.removeButton.performClick();
        ((MyMapView) field(sheet, "位置")).mapImageView.performClick();
        Intent points = nextStarted(sheet);
        assertEquals("30.5,120.1;30.7,120.3", points.getStringExtra("baidu_data"));
        start(MapViewActivity.class, points);
        ((MyMapView) field(sheet, "轨迹")).mapImageView.performClick();
        start(MapViewActivity.class, nextStarted(sheet));
        // Opening the track screen must ask the server for the sheet's track exactly once.
        waitUntil("the track", () -> server.count("gps.track.sheet") == 1);
        click(sheet, R.id.btn_save);
        waitForToast("保存成功");
        assertTrue(stored.xml.contains("<fixed>1</fixed>"));
        assertTrue(stored.xml.contains("<parts>轴承|2</parts>"));
    }

    @Test
    public void repeatedBoxesAreAddedUpToTheirMaxAndRemoved() {
        SheetApi.Sheet stored = receivedByBob(sheetFor(bob));
        CommonSheetActivity sheet = openFromTab(mainAs("bob@juhan.test"), 1, "设备维修");
        fill(sheet, "配件名称", "轴承");
        // Two presses of the visible add button reach the maximum, after which no add button is
        // shown and find gives null.
        for (int i = 0; i < 2; i++) {
            find(sheet.getWindow().getDecorView(), v -> v.getId() == R.id.box_add && v.isShown()).performClick();
        }
        assertEquals(null, find(sheet.getWindow().getDecorView(), v -> v.getId() == R.id.box_add && v.isShown()));
        View[] last = new View[1];
        // find stops at the first view its test accepts; this test saves each visible remove
        // button and is always false, since v is never null, so it walks every view and last keeps
        // the final one.
        find(sheet.getWindow().getDecorView(), v -> (v.getId() == R.id.box_remove && v.isShown() && (last[0] = v) == null));
        last[0].performClick();
        click(sheet, R.id.btn_save);
        waitForToast("保存成功");
        // Splitting on "<part " counts the part elements: one box plus two added, less the one
        // removed, gives 2, and the name typed in the first box is kept.
        assertEquals(2, stored.xml.split("<part ").length - 1);
        assertTrue(stored.xml.contains("<pname>轴承</pname>"));
    }

    @Test
    public void anEmptyTrackIsToastedAndNotRequestedAgain() {
        SheetApi.Sheet stored = receivedByBob(sheetFor(bob));
        MainActivity main = mainAs("bob@juhan.test");
        // The position sent at sign-in is waited for and then cleared, so the server has no track
        // for the sheet.
        waitUntil("the login position", () -> !sheets().positions.isEmpty());
        sheets().positions.clear();
        CommonSheetActivity sheet = openFromTab(main, 1, "设备维修");
        ((MyMapView) field(sheet, "轨迹")).mapImageView.performClick();
        start(MapViewActivity.class, nextStarted(sheet));
        // An empty track shows a toast, and after idle the request count is still one, so the
        // empty reply is not asked for again.
        waitForToast("未获取到轨迹数据");
        idle();
        assertEquals(1, server.count("gps.track.sheet"));
        // The sheet keeps the status that receivedByBob set.
        assertEquals(1002, stored.status);
    }
}
