/*
 * Sets up the paper tests: the @Before resets the static selections in SheetFragment and
 * PaperFragment, which would otherwise carry over from an earlier test, then registers and signs
 * in li. One group of helpers writes straight into the server state before the app loads it
 * (rights, paper); another starts screens and waits until they have data (paperTab, formShown).
 * The rest find form fields by their FormItem tag and drive dialogs, toasts and the media picker.
 */
package com.obtanor.juhan.paper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.StandInTestBase;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.fragment.PaperFragment;
import com.obtanor.juhan.fragment.SheetFragment;
import com.obtanor.juhan.sheet.FormItem;
import com.obtanor.juhan.sheet.widget.MyEditText;
import com.obtanor.juhan.sheet.widget.mediapicker.MyMediaPicker;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import server.PaperApi;
import server.State;

/** Helpers of the paper tests: a signed-in user, the paper tab, the paper form, lists and dialogs. */
public abstract class PaperTestBase extends StandInTestBase {

    protected State.User user;

    @Before
    public void signedIn() {
        SheetFragment.sheetType = 0;
        PaperFragment.selectedIndex = 0;
        user = register("li@juhan.test", "secret12");
        signIn("li@juhan.test", "secret12");
    }

    /**
     * The server's own map, so papers put here are what the app's requests see.
     */
    protected Map<Long, PaperApi.Paper> papers() {
        return PaperApi.papers(state);
    }

    /** Sets a business type's rights in the administrator's data (before the app loads them). */
    protected void rights(long bizTypeId, int rights) {
        // Edits the paper_biztypes JSON in place; every entry whose btid matches gets the new
        // rights, so this must run before the app loads that data.
        state.data.root.getJSONArray("paper_biztypes").stream().map(o -> (com.alibaba.fastjson.JSONObject) o)
                .filter(o -> o.getLongValue("btid") == bizTypeId).forEach(o -> o.put("rights", rights));
    }

    /** A paper the user made before, as the server keeps it. */
    protected PaperApi.Paper paper(long typeId, long bizTypeId, int status, String xml) {
        PaperApi.Paper paper = new PaperApi.Paper();
        // Ids come from the state's counter so they never clash with papers the app creates.
        paper.id = state.nextId();
        paper.companyId = user.companyId;
        paper.userId = user.id;
        paper.typeId = typeId;
        paper.bizTypeId = bizTypeId;
        paper.status = status;
        paper.xml = xml;
        papers().put(paper.id, paper);
        return paper;
    }

    /** MainActivity on the paper tab, once the start-up data is in. */
    protected MainActivity paperTab() {
        MainActivity main = startMain();
        // Waits for the business types so tab 3 has data to show when selected.
        waitUntil("the paper types", () -> AppSession.getPaperBizTypesByType() != null);
        MainActivity.selectNavTab(3);
        idle();
        return main;
    }

    protected static CommonPaperActivity formShown(Intent intent) {
        CommonPaperActivity form = start(CommonPaperActivity.class, intent);
        // The container gets children only once the template is rendered, so callers can look up
        // fields right away.
        waitUntil("the paper form", () -> ((ViewGroup) form.findViewById(R.id.layout_container)).getChildCount() > 0);
        return form;
    }

    protected static void assertNoScreenStarted(Activity activity) {
        // Drains every started intent; each must lack a component, so no explicit screen was
        // started.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            org.junit.Assert.assertNull(next.getComponent());
        }
    }

    /** Presses OK on the dialog shown last. */
    protected static void confirm() {
        // The support and framework AlertDialog classes each declare getButton, so the dialog is
        // cast to whichever one it is.
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a later toast replaces an earlier one and the wait
        // would not pass on the earlier text.
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The form field with this label. */
    protected static View field(View root, String label) {
        // Depth-first in child order: returns the first view whose FormItem tag has this label, or
        // null if none does.
        if (root.getTag() instanceof FormItem && label.equals(((FormItem) root.getTag()).getLabel())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = field(((ViewGroup) root).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static MyEditText text(Activity activity, String label) {
        // Throws ClassCastException if the field with this label is not a MyEditText.
        return (MyEditText) field(activity.findViewById(R.id.layout_container), label);
    }

    /** Taps the picker's add cell and returns a picture from the photo picker. */
    protected static void attach(Activity form, String label, byte[] picture) throws Exception {
        // The picker's cell at adapter position 0 is its add cell; clicking it starts the photo
        // picker, whose intent is answered with a temporary file holding the given bytes.
        RecyclerView cells = ((MyMediaPicker) field(form.findViewById(R.id.layout_container), label)).recyclerView;
        waitUntil("the add cell", () -> cells.findViewHolderForAdapterPosition(0) != null);
        cells.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = nextStarted(form);
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), picture);
        MediaItem item = new MediaItem(1, Uri.fromFile(file));
        item.path = file.getPath();
        ArrayList<MediaItem> selected = new ArrayList<>();
        selected.add(item);
        // The result is sent as RESULT_OK with the list under "extra_media_selected", the extra
        // the form reads the chosen media from.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_media_selected", selected));
        idle();
    }
}
