/*
 * Drives the order screen for book B01. The helper order signs in an account with a chosen gold
 * balance, launches the screen, and waits until that balance is shown, because the gold deduction
 * depends on it. Together the tests cover quantity and price, when a deduction is refused, address
 * checks and the address being remembered, the payment chooser, unregistering the payment
 * receiver, and both payment channels returning unpaid. The orders the server records are then
 * read back from platform.server.orders.
 */
package com.norbemex.haiyan.edu.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.WeiXin.AppRegister;
import com.norbemex.haiyan.edu.support.AppHost;
import com.norbemex.haiyan.edu.support.PlatformRule;
import com.norbemex.haiyan.edu.util.SharedPreferencesUtil;
import com.norbemex.haiyan.edu.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Rule
    public PlatformRule platform = new PlatformRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private Intent orderOfB01() {
        // setClass changes only the target screen, so the detail extras for B01 travel on, with a
        // cover image URL added.
        return BookDetailTest.detailOfB01().setClass(context, OrderActivity.class)
                .putExtra("imageUrl", platform.server.dnsUrl().replace(PlatformServer.DNS_PATH, "/files/title_B01_1.png"));
    }

    private OrderActivity order(int gold) throws Exception {
        PlatformServer.Account me = platform.signIn("13900000101");
        me.currentYp = gold;
        OrderActivity order = AppHost.launch(OrderActivity.class, orderOfB01());
        // The label must equal "当前金币:" followed by the balance set above, so the wait ends only
        // once this account's fetched balance is on screen.
        AppHost.waitFor(() -> text(order, R.id.tv_gold).equals("当前金币:" + gold));
        return order;
    }

    private static String text(OrderActivity order, int id) {
        return ((TextView) order.findViewById(id)).getText().toString();
    }

    private static void address(OrderActivity order, String name, String phone, String address) {
        ((EditText) order.findViewById(R.id.edt_name)).setText(name);
        ((EditText) order.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) order.findViewById(R.id.edt_address)).setText(address);
        // Every call fills all three fields and then presses buy, so leaving one field empty at a
        // time checks each validation message separately.
        order.findViewById(R.id.btn_goumai).performClick();
    }

    private static PopupWindow payChooser() {
        // This is the application's latest popup window. It is null until one has been shown,
        // which the address checks use to prove that failed input opens no chooser.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void quantityGoldDeductionAndTheAddressAreChecked() throws Exception {
        OrderActivity order = order(60);
        ToggleButton deduct = order.findViewById(R.id.btn_dikou);
        // The prices imply 25 per copy: two copies cost 50. With 60 gold and two copies, turning
        // on the deduction is undone and a toast says the gold is short. At one copy it stays on
        // and the price falls from 25 to 20.
        order.findViewById(R.id.iv_jia).performClick();
        assertEquals("2", text(order, R.id.tv_goumaiNum));
        assertEquals("50", text(order, R.id.tv_buyprice));
        deduct.setChecked(true);
        assertFalse(deduct.isChecked());
        AppHost.waitForToast("金币不足");

        order.findViewById(R.id.iv_jian).performClick();
        assertEquals("X1", text(order, R.id.tv_shuliang));
        deduct.setChecked(true);
        assertTrue(deduct.isChecked());
        assertEquals("20", text(order, R.id.tv_buyprice));

        address(order, "", "13900000101", "北京市");
        AppHost.waitForToast("收货姓名不能为空");
        address(order, "张三", "", "北京市");
        AppHost.waitForToast("手机号码不能为空");
        address(order, "张三", "13900000101", "");
        AppHost.waitForToast("收货地址不能为空");
        assertEquals(null, payChooser());

        address(order, "张三", "13900000101", "北京市海淀区");
        assertTrue(payChooser().isShowing());
        // The address is kept in SharedPreferences under ADDRESS_ADDRESS. Launching again with the
        // same intent fills the name back in.
        assertEquals("北京市海淀区", SharedPreferencesUtil.getString(order, "ADDRESS_ADDRESS", ""));
        OrderActivity again = AppHost.launch(OrderActivity.class, order.getIntent());
        assertEquals("张三", ((EditText) again.findViewById(R.id.edt_name)).getText().toString());
    }

    @Test
    public void theGoldDeductionIsRefusedWhileTheGoldIsNotKnown() throws Exception {
        platform.signIn("13900000102").currentYp = 100;
        // Holding background work keeps the balance from ever arriving. The deduction toggle
        // refuses to turn on, so after one plus the price stays at a full 50.
        AppHost.holdBackgroundWork();
        OrderActivity order = AppHost.launch(OrderActivity.class, orderOfB01());
        ToggleButton deduct = order.findViewById(R.id.btn_dikou);
        deduct.setChecked(true);
        assertFalse(deduct.isChecked());
        order.findViewById(R.id.iv_jia).performClick();
        assertEquals("50", text(order, R.id.tv_buyprice));
    }

    @Test
    public void aClosedOrderScreenNoLongerListensForPaymentResults() throws Exception {
        platform.signIn("13900000103");
        // The screen is run through its whole lifecycle to destroy. Afterwards no receiver matches
        // BROADCAST_ACTION, so closing the screen must remove its receiver.
        Robolectric.buildActivity(OrderActivity.class, orderOfB01()).setup().pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(OrderActivity.BROADCAST_ACTION)));
    }

    @Test
    public void weChatPayIsAnsweredUnpaidAndTheOrderStaysUnpaid() throws Exception {
        OrderActivity order = order(100);
        ((ToggleButton) order.findViewById(R.id.btn_dikou)).setChecked(true);
        address(order, "张三", "13900000101", "北京市海淀区");
        payChooser().getContentView().findViewById(R.id.rl_weixin).performClick();

        WXPayEntryActivity result = AppHost.next(WXPayEntryActivity.class);
        AppHost.waitForToast("支付失败，请稍后再试");
        assertTrue(result.isFinishing());
        // Exactly one order is recorded. It shows WeChat pay, 50 gold deducted, a final price of
        // 20 (25 minus 5), and unpaid.
        assertEquals(1, platform.server.orders.size());
        Map<String, String> placed = platform.server.orders.get(0);
        assertEquals("wxpay", placed.get("pay_type"));
        assertEquals("50", placed.get("discount_yp"));
        assertEquals("20", placed.get("order_final_price"));
        assertEquals("false", placed.get("paid"));
    }

    @Test
    public void alipayIsAnsweredUnpaidForAThousandYuan() throws Exception {
        OrderActivity order = order(0);
        // Thirty-nine clicks take the quantity from 1 to 40, and 40 at 25 each gives 1000. With a
        // balance of 0 there is no deduction.
        for (int i = 1; i < 40; i++) {
            order.findViewById(R.id.iv_jia).performClick();
        }
        assertEquals("1000", text(order, R.id.tv_buyprice));
        address(order, "张三", "13900000101", "北京市海淀区");
        payChooser().getContentView().findViewById(R.id.rl_ali).performClick();
        AppHost.waitForToast("支付失败");
        // The recorded pay_type is compared to the server's string exactly as it stands, along
        // with a final price of 1000 and an unpaid state.
        assertEquals("aipay", platform.server.orders.get(0).get("pay_type"));
        assertEquals("1000", platform.server.orders.get(0).get("order_final_price"));
        assertEquals("false", platform.server.orders.get(0).get("paid"));
    }

    @Test
    public void theWeChatRegistrationReceiverListensForItsBroadcast() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The application already holds a receiver for this action. AppRegister.onReceive is then
        // called directly, and the test passes as long as it does not throw.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(refresh));
        new AppRegister().onReceive(context, refresh);
    }
}
