/*
 * Checks the paper tab of MainActivity: choosing a type and then one of its business types opens
 * PaperListActivity with a PaperInfo extra, a missing view right blocks it, and the error view's
 * retry reloads the types. The retry test first waits for the start-up data, then clears both
 * AppSession maps so the tab opens as if loading had failed.
 */
package com.obtanor.juhan.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.fragment.PaperFragment;
import com.obtanor.sdk.xwidget.loading.LoadingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The paper tab, its types and business types, and its retry. */
@RunWith(RobolectricTestRunner.class)
public class PaperTabTest extends PaperTestBase {

    @Test
    public void bizTypeOpensItsPaperList() {
        MainActivity main = paperTab();
        clickText(main, "会议记录");
        // The label's parent is its row; a visible view_nav on that row shows the clicked type is
        // selected.
        View row = (View) find(main.getWindow().getDecorView(), "会议记录").getParent();
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_nav).getVisibility());
        clickText(main, "例会纪要");

        Intent list = nextStarted(main);
        assertEquals(PaperListActivity.class.getName(), list.getComponent().getClassName());
        // The list screen gets the choice as the "paper_item" extra: type 2, business type 401 and
        // the type's name.
        PaperInfo info = (PaperInfo) list.getSerializableExtra("paper_item");
        assertEquals(2, info.getTypeId());
        assertEquals(401, info.getBizTypeId());
        assertEquals("会议记录", info.getTypeName());
    }

    @Test
    public void viewRightIsNeededToOpenTheList() {
        // Business type 401 with rights 2 lacks the view right, so tapping it shows the toast and
        // starts nothing.
        rights(401, 2);
        MainActivity main = paperTab();
        clickText(main, "会议记录");
        clickText(main, "例会纪要");
        waitForToast("没有操作权限");
        assertNoScreenStarted(main);
    }

    @Test
    public void retryLoadsThePaperTypes() {
        MainActivity main = startMain();
        waitUntil("the start-up data", () -> AppSession.getPaperBizTypesByType() != null);
        AppSession.setPaperTypesById(null);
        AppSession.setPaperBizTypesByType(null);
        MainActivity.selectNavTab(3);
        idle();

        PaperFragment tab = (PaperFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PaperFragment).findFirst().get();
        LoadingLayout loading = tab.getView().findViewById(R.id.loading_layout);
        // The test takes LoadingLayout's last child as the error view, which must be visible
        // because both paper maps were cleared.
        View error = loading.getChildAt(loading.getChildCount() - 1);
        assertTrue(error.isShown());
        error.performClick();
        clickText(main, "日报");
        // Only the retry's request was counted, and the types it loaded make the 日报 entry open the
        // list again.
        assertEquals(1, server.count("base.data.paper"));
        assertEquals(PaperListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
