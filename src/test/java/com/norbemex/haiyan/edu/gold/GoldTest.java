/*
 * Robolectric tests of the gold screens: the account summary with its three history entries, the
 * spending history list and the gold ranking. Each test signs an account in through PlatformRule.
 * It then changes that account's gold directly on the replacement server with earn, launches a
 * screen through AppHost and idles the main looper until the server's data shows. For refreshes,
 * the test calls holdBackgroundWork before the click and runHeldWork after it. The next assertion
 * then sees the screen after the background task ran but before its result is delivered, which
 * happens only when the looper idles.
 */
package com.norbemex.haiyan.edu.gold;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.info.AccountDescInfo;
import com.norbemex.haiyan.edu.info.AccountHistoryCsvInfo;
import com.norbemex.haiyan.edu.menu.AccountActivity;
import com.norbemex.haiyan.edu.menu.AccountHistoryActivity;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GoldTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    /**
     * Casts the view to TextView, so an id that names another kind of view fails here with a
     * ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ListView list(android.app.Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * Edits the server's account record in place rather than going through an app request. It
     * raises the current and the total count by the same amount and appends one history row of
     * title and time, so earn(me, 5) followed by earn(me, 10) leaves both counts at 15 and two
     * history rows.
     */
    private static void earn(PlatformServer.Account account, int gold) {
        account.currentYp += gold;
        account.totalYp += gold;
        account.history.add(new String[]{"摇一摇获得" + gold + "个金币", "2026-12-16 10:00:00"});
    }

    @Test
    public void theAccountShowsItsGoldAndEachEntryOpensTheHistory() throws Exception {
        PlatformServer.Account me = platform.signIn("13900000121");
        me.name = "小红";
        earn(me, 7);
        AccountActivity account = AppHost.launch(AccountActivity.class);
        // The gold count comes from a background load, so the test polls rather than asserting
        // right after launch; the name is only checked once the gold has arrived.
        AppHost.waitFor(() -> text(account, R.id.tv_gold).equals("7"));
        assertEquals("小红", text(account, R.id.tv_user_name));

        // The entries and titles are matched by index, so both arrays must keep the same length
        // and order. Each click must start one activity, because AppHost.next consumes exactly one
        // started intent and times out if there is none.
        int[] entries = {R.id.lyExchangeZone, R.id.lyExchangeHistory, R.id.lyAccountHistory};
        String[] titles = {"兑奖区", "兑奖历史", "消费历史"};
        for (int i = 0; i < entries.length; i++) {
            account.findViewById(entries[i]).performClick();
            assertEquals(titles[i], text(AppHost.next(AccountHistoryActivity.class), R.id.txtTitle));
        }
    }

    @Test
    public void leavingTheAccountBeforeItLoadsLoadsNothingIntoIt() throws Exception {
        earn(platform.signIn("13900000127"), 7);
        // From here, the load that setup starts waits in AppHost's held list instead of running.
        AppHost.holdBackgroundWork();
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
        controller.get().findViewById(R.id.btnBack).performClick();
        controller.pause().stop().destroy();
        // The held load runs only after back and destroy, so its result reaches a screen that is
        // gone; the gold field is expected to stay empty rather than read 7.
        AppHost.runHeldWork();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(controller.get(), R.id.tv_gold));
    }

    @Test
    public void theHistoryListsTheGoldEarnedRefreshesAndIsCachedForTheNextVisit() throws Exception {
        PlatformServer.Account me = platform.signIn("13900000122");
        earn(me, 3);
        Intent open = new Intent().putExtra("title", "消费历史");
        AccountHistoryActivity history = AppHost.launch(AccountHistoryActivity.class, open);
        ListView rows = list(history, R.id.listAccount);
        // Waits for both the row and the closed progress dialog, so the refresh below does not
        // overlap the first load.
        AppHost.waitFor(() -> rows.getAdapter().getCount() == 1 && !AppHost.loading());
        assertEquals("摇一摇获得3个金币", ((AccountHistoryCsvInfo) rows.getAdapter().getItem(0)).getTitle());

        earn(me, 5);
        AppHost.holdBackgroundWork();
        history.findViewById(R.id.btnRefresh).performClick();
        // The refresh's task has run but its result has not been delivered yet, so the list must
        // still hold the one old row instead of being emptied while the new load is pending.
        AppHost.runHeldWork();
        assertEquals(1, rows.getAdapter().getCount());
        AppHost.waitFor(() -> rows.getAdapter().getCount() == 2 && !AppHost.loading());

        // With the server stopped, the new screen can only get the two rows from what the previous
        // load left on the device.
        platform.server.stop();
        AccountHistoryActivity again = AppHost.launch(AccountHistoryActivity.class, open);
        assertEquals(2, list(again, R.id.listAccount).getAdapter().getCount());
    }

    @Test
    public void aUserWithNoGoldYetIsToldToShake() throws Exception {
        platform.signIn("13900000123");
        AppHost.launch(AccountHistoryActivity.class, new Intent().putExtra("title", "消费历史"));
        // A new account has no history, so the test expects a showing dialog whose visible texts,
        // collected by AppHost.texts, include the prompt.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还没有得到过金币哦，快去摇一摇拿点金币吧"));
    }

    @Test
    public void theRankingOrdersUsersByTotalGoldWithMineInTheHeader() throws Exception {
        PlatformServer.Account me = platform.signIn("13900000124");
        platform.register("13900000125", "pw");
        platform.register("13900000126", "pw");
        earn(me, 5);
        // Only the second account gets a name; the signed-in one has none and is expected to
        // appear as the last four digits of its phone number, while the third account has no gold
        // at all.
        earn(platform.server.account("13900000125"), 9);
        platform.server.account("13900000125").name = "第一名";

        HdictRankingDetailActivity ranking = AppHost.launch(HdictRankingDetailActivity.class);
        ListView rows = list(ranking, R.id.game_ranking_list);
        AppHost.waitFor(() -> rows.getAdapter().getCount() == 3 && !AppHost.loading());
        assertEquals("金币排行榜", text(ranking, R.id.txtTitle));
        // Rows are ordered by total gold, 9 then 5 then 0, so the signed-in account is at index 1
        // and its header reads rank 2 with 5 gold.
        assertEquals("第一名", ((AccountDescInfo) rows.getAdapter().getItem(0)).getUser_name());
        assertEquals("0124", ((AccountDescInfo) rows.getAdapter().getItem(1)).getUser_name());
        assertEquals("0124", text(ranking, R.id.game_user_text));
        assertEquals("第2名 5金币", text(ranking, R.id.game_userintegral_text));

        // Raises the signed-in total to 15, above the leader's 9.
        earn(me, 10);
        AppHost.holdBackgroundWork();
        ranking.findViewById(R.id.btnRefresh).performClick();
        AppHost.runHeldWork();
        // The held refresh has not been delivered, so the old order stays on screen; after the
        // looper idles, the header reads rank 1 with 15 gold and row 0 becomes the signed-in
        // account.
        assertEquals("第一名", ((AccountDescInfo) rows.getAdapter().getItem(0)).getUser_name());
        AppHost.waitFor(() -> text(ranking, R.id.game_userintegral_text).equals("第1名 15金币"));
        assertEquals("0124", ((AccountDescInfo) rows.getAdapter().getItem(0)).getUser_name());
    }
}
