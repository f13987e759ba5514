/*
 * Feeds XMLHandlerUtil hand-made replies wrapped in an infobus root and checks the fields of each
 * response type. The cases cover empty elements, error and redirect replies, inputs that give
 * null, repeated elements kept in order, and entity decoding.
 */
package com.norbemex.haiyan.edu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norbemex.haiyan.edu.info.UserInfo;
import com.norbemex.haiyan.edu.info.WXOrderInfo;
import com.norbemex.haiyan.edu.response.BaseResponse;
import com.norbemex.haiyan.edu.response.BookOrderResponse;
import com.norbemex.haiyan.edu.response.LoginResponse;
import com.norbemex.haiyan.edu.response.UIShowResponse;
import com.norbemex.haiyan.edu.response.UserAccountInfoGetResponse;

import org.junit.Test;

public class XMLHandlerUtilTest {

    /**
     * Wraps the body in an XML declaration and the infobus root, the shape every parser here is
     * given.
     */
    private static String infobus(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<infobus>\n" + body + "</infobus>";
    }

    @Test
    public void loginReplyCarriesAccountAndMessage() {
        LoginResponse response = XMLHandlerUtil.getLoginResponse(infobus(
                "<error_code></error_code><login_result_msg>登录成功</login_result_msg>"
                        + "<user_account_uid>u-1</user_account_uid><new_terminal_mac>m-9</new_terminal_mac>"));
        // An empty element reads as an empty string, not null.
        assertEquals("", response.getErrorCode());
        assertEquals("登录成功", response.getMsg());
        assertEquals("u-1", response.getUserAccountUid());
        assertEquals("m-9", response.getNewMac());
    }

    @Test
    public void errorAndRedirectRepliesAreRead() {
        String error = infobus("<error_code>E01</error_code><error_string>密码错误</error_string>");
        assertEquals("密码错误", XMLHandlerUtil.getLoginResponse(error).getErrorString());
        BaseResponse base = XMLHandlerUtil.getBaseResponse(error);
        assertEquals("E01", base.getErrorCode());
        // Fields absent from a reply also read as empty strings.
        assertEquals("", base.getRedirectUrl());

        BaseResponse redirect = XMLHandlerUtil.getBaseResponse(
                infobus("<yc_redirect_request_to>http://127.0.0.1:1/a.aspx</yc_redirect_request_to>"));
        assertEquals("http://127.0.0.1:1/a.aspx", redirect.getRedirectUrl());
        assertEquals("", redirect.getErrorCode());
    }

    @Test
    public void emptyOrBrokenRepliesGiveNull() {
        // Empty, null, truncated and non-XML input each give null instead of throwing, and so does
        // a user-info reply that carries an error code.
        assertNull(XMLHandlerUtil.getBaseResponse(""));
        assertNull(XMLHandlerUtil.getBaseResponse(null));
        assertNull(XMLHandlerUtil.getLoginResponse("<infobus><error_code>"));
        assertNull(XMLHandlerUtil.getUIShowResponse("not xml"));
        assertNull(XMLHandlerUtil.getUserInfo(infobus("<error_code>E02</error_code>")));
    }

    @Test
    public void uiShowReplyKeepsDataFilesInOrder() {
        UIShowResponse response = XMLHandlerUtil.getUIShowResponse(infobus(
                "<general_csv>http://h/g.csv</general_csv><template_attr_csv>http://h/a.csv</template_attr_csv>"
                        + "<template_data_csv>http://h/1.csv</template_data_csv>"
                        + "<template_data_csv>http://h/2.csv?a=1&amp;b=2</template_data_csv>"));
        assertEquals("http://h/g.csv", response.getGeneralCsv());
        assertEquals("http://h/a.csv", response.getTemplateAttrCsv());
        // Repeated template_data_csv elements are collected in document order.
        assertEquals(2, response.getTemplateDataCsvList().size());
        // The &amp; entity is decoded, so the URL comes back with a plain &.
        assertEquals("http://h/2.csv?a=1&b=2", response.getTemplateDataCsvList().get(1));
    }

    @Test
    public void userAccountUploadAndOrderRepliesAreRead() {
        UserInfo userInfo = XMLHandlerUtil.getUserInfo(infobus(
                "<user_account_uid>u-1</user_account_uid><user_name>小明</user_name>"
                        + "<user_msisdn>13800001234</user_msisdn><photo_icon_url>http://h/i.png</photo_icon_url>"));
        assertEquals("小明", userInfo.getUserName());
        assertEquals("http://h/i.png", userInfo.getPhotoIconUrl());
        // Entities are decoded exactly once: &amp; and &lt; become & and <, while the doubled
        // &amp;lt; comes back as the text &lt;.
        assertEquals("Tom&Jerry <&lt;>", XMLHandlerUtil.getUserInfo(
                infobus("<user_name>Tom&amp;Jerry &lt;&amp;lt;&gt;</user_name>")).getUserName());

        UserAccountInfoGetResponse account = XMLHandlerUtil.getUserAccountInfoGetResponse(
                infobus("<current_yp>15</current_yp><total_yp>40</total_yp>"));
        // Numeric elements are read as ints, here 15 and 40.
        assertEquals(15, account.getCurrentYP());
        assertEquals(40, account.getTotal_yp());

        // The element name contains a dot and is still matched.
        assertEquals("r-7", XMLHandlerUtil.getUploadResultResponse(
                infobus("<receipt.receipt>r-7</receipt.receipt>")).getUploadReceipt());

        // Newlines between elements are accepted, and the &amp; inside the order info is decoded.
        WXOrderInfo order = XMLHandlerUtil.getWXOrderInfo(infobus(
                "<order_uid>o-1</order_uid>\n<wx_perpay_id>p-2</wx_perpay_id>\n<aipay_order_info>a=1&amp;b=2</aipay_order_info>"));
        assertEquals("o-1", order.getOrderUid());
        assertEquals("p-2", order.getPerpayId());
        assertEquals("a=1&b=2", order.getAipay_order_info());
        // The same order_uid element is read by a second parser, through a getter with a different
        // name.
        BookOrderResponse placed = XMLHandlerUtil.getBookOrderResponse(infobus(
                "<order_uid>o-1</order_uid><pop_message>请尽快付款</pop_message><user_name>小明</user_name>"));
        assertEquals("o-1", placed.getOrder_uid());
        assertEquals("请尽快付款", placed.getPopMsg());
        assertEquals("小明", placed.getUserName());
    }
}
