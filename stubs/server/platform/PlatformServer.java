package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the platform server the app talks to, which can't be had here. It listens on
 * 127.0.0.1 at a free port and answers the directory lookup, every trans code the app sends and
 * the files its replies name, from its own state and the data file stubs/server/catalog.csv.
 * A verification code is "sent" by printing it, as the SMS stand-in.
 */
public class PlatformServer {

    public static final String DNS_PATH = "/haiyandns/service/dns_service/dns_service.aspx";
    private static final int PAGE_SIZE = 8;
    private static final Charset GBK = Charset.forName("GBK");

    /** One registered account and everything the server keeps for it. */
    public static class Account {
        public final String uid = UUID.randomUUID().toString();
        public final String msisdn;
        public String password;
        public String name = "";
        public String photo = "";
        public int currentYp;
        public int totalYp;
        public final List<String[]> history = new ArrayList<String[]>();
        public final List<String[]> plays = new ArrayList<String[]>();

        Account(String msisdn, String password) {
            this.msisdn = msisdn;
            this.password = password;
        }
    }

    private final HttpServer http;
    private final String base;
    private final Map<String, String[]> textbooks = new LinkedHashMap<String, String[]>();
    private final List<String[]> catalogRows = new ArrayList<String[]>();
    private final Map<String, String[]> books = new LinkedHashMap<String, String[]>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> moved = new ConcurrentHashMap<String, String>();
    public final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    private final Random random = new Random();

    public PlatformServer() throws IOException {
        for (String line : Files.readAllLines(new File("stubs/server/catalog.csv").toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] row = line.split(",");
            catalogRows.add(row);
            if (row[0].equals("textbook")) textbooks.put(row[1], row);
            if (row[0].equals("book")) books.put(row[1], row);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        System.out.println("[platform] listening at " + base);
    }

    /** The address the app's DNS setting points at. */
    public String dnsUrl() {
        return base + DNS_PATH;
    }

    public void stop() {
        http.stop(0);
    }

    /** Moves a service to a new address; the old one then answers with a redirect. */
    public void moveService(String transCode) {
        moved.put(transCode, base + "/service2/" + transCode + ".aspx");
    }

    /** The last code "sent" to a phone number, as a person reads it from the SMS. */
    public String lastCode(String msisdn) {
        return codes.get(msisdn);
    }

    public Account account(String msisdn) {
        return accounts.get(msisdn);
    }

    private Account byUid(String uid) {
        for (Account a : accounts.values()) if (a.uid.equals(uid)) return a;
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                byte[] data = file(path.substring(7));
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
            } else if (path.endsWith("_upload.aspx")) {
                String receipt = UUID.randomUUID().toString();
                files.put("upload_" + receipt, body);
                send(ex, 200, reply("<receipt.receipt>" + receipt + "</receipt.receipt>"));
            } else {
                Map<String, String> req = parse(body);
                String code = req.get("trans_code");
                if (path.equals(DNS_PATH)) {
                    send(ex, 200, reply("<service_url>" + base + "/service/" + code + ".aspx</service_url>"));
                } else if (moved.containsKey(code) && !path.startsWith("/service2/")) {
                    send(ex, 200, reply("<yc_redirect_request_to>" + moved.get(code) + "</yc_redirect_request_to>"));
                } else {
                    send(ex, 200, reply(answer(code, req)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        } finally {
            ex.close();
        }
    }

    private String answer(String code, Map<String, String> req) {
        Account me = byUid(req.getOrDefault("yc_user_account_uid", ""));
        String phone = req.getOrDefault("user_msisdn", "");
        switch (code) {
            case "send_verification_code":
                String sms = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, sms);
                System.out.println("[platform] SMS to " + phone + ": verification code " + sms);
                return "";
            case "user_register": {
                String msisdn = req.getOrDefault("user_account", "");
                if (accounts.containsKey(msisdn)) return error("E_REGISTERED", "该手机号已注册");
                if (!req.getOrDefault("verification_code", "").equals(codes.get(msisdn))) return error("E_CODE", "验证码错误");
                codes.remove(msisdn);
                accounts.put(msisdn, new Account(msisdn, req.get("user_password")));
                return "<login_result_msg>注册成功</login_result_msg>";
            }
            case "user_login": {
                Account a = accounts.get(req.getOrDefault("user_account", ""));
                if (a == null) return error("E_NO_USER", "该手机号未注册");
                if (!a.password.equals(req.get("user_password"))) return error("E_PASSWORD", "密码错误");
                String mac = "true".equals(req.get("is_new_terminal")) ? "<new_terminal_mac>" + UUID.randomUUID() + "</new_terminal_mac>" : "";
                return "<login_result_msg>登录成功</login_result_msg>" + userFields(a) + mac;
            }
            case "user_modify_psw": {
                // Logged in: the old password; forgotten: the phone number and its code.
                Account a = phone.isEmpty() ? me : accounts.get(phone);
                if (a == null) return phone.isEmpty() ? error("E_LOGIN", "请先登录") : error("E_NO_USER", "该手机号未注册");
                if (phone.isEmpty() && !a.password.equals(req.get("old_password"))) return error("E_PASSWORD", "原密码错误");
                if (!phone.isEmpty() && !req.getOrDefault("verification_code", "").equals(codes.get(phone))) {
                    return error("E_CODE", "验证码错误");
                }
                codes.remove(phone);
                a.password = req.get("new_password");
                return "";
            }
            case "user_logout":
                return "";
        }
        if (me == null && !code.equals("ui_show")) return error("E_LOGIN", "请先登录");
        switch (code) {
            case "user_info_get":
                return userFields(me);
            case "user_info_set":
                if (!req.getOrDefault("user_name", "").isEmpty()) me.name = req.get("user_name");
                String receipt = req.getOrDefault("upload_receipt_photo", "");
                if (!receipt.isEmpty()) {
                    if (!files.containsKey("upload_" + receipt)) return error("E_RECEIPT", "上传的头像不存在");
                    me.photo = "head_" + receipt + "_" + req.getOrDefault("upload_photo_file", "head.jpg");
                    files.put(me.photo, files.get("upload_" + receipt));
                }
                return "";
            case "user_account_info_get":
                return "<current_yp>" + me.currentYp + "</current_yp><total_yp>" + me.totalYp
                        + "</total_yp><current_yp_ex_01>0</current_yp_ex_01>";
            case "shake_over": {
                int won = 1 + random.nextInt(10);
                me.currentYp += won;
                me.totalYp += won;
                me.history.add(new String[]{"摇一摇获得" + won + "个金币", now()});
                return "<yp_current>" + won + "</yp_current><hint_message_text>明天再来摇一摇吧</hint_message_text>";
            }
            case "hyan_tmat_lecture_play_report":
                me.plays.add(new String[]{req.get("lecture_uid"), req.get("play_seconds")});
                return "";
            case "user_feedback":
                feedback.add(me.msisdn + ": " + req.get("content"));
                return "";
            case "hyan_emall_create_order":
                return order(me, req);
            case "ui_show":
                return uiShow(me, req.getOrDefault("action", ""), params(req.getOrDefault("action_parameter", "")));
        }
        return error("E_TRANS_CODE", "不支持的请求：" + code);
    }

    private String order(Account me, Map<String, String> req) {
        String[] book = books.get(req.getOrDefault("book_uid", ""));
        if (book == null) return error("E_BOOK", "该书不存在");
        int quantity;
        int yp;
        try {
            quantity = Integer.parseInt(req.get("order_quantity"));
            yp = Integer.parseInt(req.get("discount_yp"));
        } catch (NumberFormatException e) {
            return error("E_ORDER", "订单数量有误");
        }
        if (quantity < 1) return error("E_ORDER", "订单数量有误");
        if (yp > me.currentYp) return error("E_YP", "金币不足");
        Map<String, String> order = new HashMap<String, String>(req);
        order.put("order_uid", UUID.randomUUID().toString());
        order.put("paid", "false");
        orders.add(order);
        String uid = "<order_uid>" + order.get("order_uid") + "</order_uid>";
        if ("aipay".equals(req.get("pay_type"))) {
            return uid + "<aipay_order_info>out_trade_no=" + order.get("order_uid") + "&amp;total_fee="
                    + req.get("order_final_price") + "</aipay_order_info><aipay_sign>" + Integer.toHexString(order.hashCode())
                    + "</aipay_sign><aipay_sign_type>RSA</aipay_sign_type>";
        }
        return uid + "<wx_app_id>wx-app</wx_app_id><wx_partner_id>partner</wx_partner_id><wx_perpay_id>prepay-"
                + order.get("order_uid") + "</wx_perpay_id><wx_package_value>Sign=WXPay</wx_package_value><wx_nonce_str>"
                + UUID.randomUUID().toString().replace("-", "") + "</wx_nonce_str><wx_sign>" + Integer.toHexString(order.hashCode())
                + "</wx_sign><wx_time_stamp>" + System.currentTimeMillis() / 1000 + "</wx_time_stamp>";
    }

    private String uiShow(Account me, String action, Map<String, String> p) {
        List<List<String[]>> data = new ArrayList<List<String[]>>();
        List<String[]> attr = table("key", "value");
        switch (action) {
            case "hyan_tmat_search_book": {
                List<String[]> rows = table("icon", "textbook_name", "grade_order_no", "grade_half_order_no", "text_book_uid", "course_id", "course_name");
                for (String[] t : textbooks.values()) {
                    if (matches(p, "course_id", t[3]) && matches(p, "grade", t[5]) && matches(p, "half_grade", t[6])) {
                        rows.add(new String[]{image("cover_" + t[1]), t[2], t[5], t[6], t[1], t[3], t[4]});
                    }
                }
                data.add(rows);
                break;
            }
            case "hyan_tmat_download_book": {
                String uid = p.getOrDefault("textbook_uid", "");
                if (!textbooks.containsKey(uid)) return error("E_BOOK", "该课本不存在");
                List<String[]> lessons = table("lesson_no", "lesson_name");
                List<String[]> suits = table("lesson_no", "suit_no", "suit_name");
                List<String[]> lectures = table("lesson_no", "suit_no", "lecture_name", "lecture_image", "video_url", "lecture_uid");
                for (String[] r : catalogRows) {
                    if (r.length < 2 || !r[1].equals(uid)) continue;
                    if (r[0].equals("lesson")) lessons.add(new String[]{r[2], r[3]});
                    if (r[0].equals("suit")) suits.add(new String[]{r[2], r[3], r[4]});
                    if (r[0].equals("lecture")) {
                        lectures.add(new String[]{r[2], r[3], r[5], image("lecture_" + r[4]), base + "/files/video_" + r[4] + ".mp4", r[4]});
                    }
                }
                data.add(lessons);
                data.add(suits);
                data.add(lectures);
                break;
            }
            case "hyan_emall_book_list": {
                String text = p.getOrDefault("search_text", "");
                int page = Integer.parseInt(p.getOrDefault("page", "1"));
                List<String[]> found = new ArrayList<String[]>();
                for (String[] b : books.values()) if (b[2].contains(text) || b[3].contains(text)) found.add(b);
                List<String[]> rows = table("icon", "book_name", "book_desc", "book_prices", "book_uid", "is_hot", "discount_yp", "discount_price", "cmd", "action", "action_parameter");
                for (String[] b : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
                    rows.add(new String[]{image("book_" + b[1]), b[2], b[3], b[4], b[1], b[7], b[5], b[6], "ui_show", "hyan_emall_book_detail", "book_uid=" + b[1]});
                }
                data.add(rows);
                attr.add(new String[]{"refresh_all", "Y"});
                attr.add(new String[]{"drag_before_cmd", "ui_show"});
                attr.add(new String[]{"drag_before_action", "hyan_emall_book_list"});
                attr.add(new String[]{"drag_before_action_parameter", "page=" + (page + 1) + (text.isEmpty() ? "" : "&search_text=" + text)});
                break;
            }
            case "hyan_emall_book_detail": {
                String[] b = books.get(p.getOrDefault("book_uid", ""));
                if (b == null) return error("E_BOOK", "该书不存在");
                List<String[]> rows = table("image_file", "image_name", "image_usage", "display_order");
                for (int i = 1; i <= 3; i++) rows.add(new String[]{image("title_" + b[1] + "_" + i), b[2] + i, "title_image", "" + i});
                for (int i = 1; i <= 2; i++) rows.add(new String[]{image("detail_" + b[1] + "_" + i), b[2] + "详情" + i, "detail_image", "" + (3 + i)});
                data.add(rows);
                attr.add(new String[]{"标题", b[2]});
                attr.add(new String[]{"内容简介", b[3]});
                break;
            }
            case "show_yp_history": {
                if (me == null) return error("E_LOGIN", "请先登录");
                List<String[]> rows = table("icon", "title", "sub_title");
                for (String[] h : me.history) rows.add(new String[]{image("gold"), h[0], h[1]});
                data.add(rows);
                break;
            }
            case "rank_total_yp": {
                List<Account> ranked = new ArrayList<Account>(accounts.values());
                ranked.sort((a, b) -> b.totalYp - a.totalYp);
                List<String[]> rows = table("user_icon", "user_name", "total_yp", "user_rank");
                for (int i = 0; i < ranked.size(); i++) {
                    Account a = ranked.get(i);
                    rows.add(new String[]{photoUrl(a), displayName(a), "" + a.totalYp, "" + (i + 1)});
                }
                data.add(rows);
                attr.add(new String[]{"标题", "金币排行榜"});
                if (me != null) {
                    attr.add(new String[]{"我的头像", photoUrl(me)});
                    attr.add(new String[]{"我的昵称", displayName(me)});
                    attr.add(new String[]{"我的得分情况", "第" + (ranked.indexOf(me) + 1) + "名 " + me.totalYp + "金币"});
                }
                break;
            }
            default:
                return error("E_ACTION", "不支持的页面：" + action);
        }
        List<String[]> general = table("key", "value");
        general.add(new String[]{"缓存时长", "1"});
        general.add(new String[]{"时长单位", "天"});
        StringBuilder sb = new StringBuilder();
        sb.append("<general_csv>").append(csv(general)).append("</general_csv>");
        sb.append("<template_attr_csv>").append(csv(attr)).append("</template_attr_csv>");
        for (List<String[]> d : data) sb.append("<template_data_csv>").append(csv(d)).append("</template_data_csv>");
        return sb.toString();
    }

    private static boolean matches(Map<String, String> p, String key, String value) {
        return !p.containsKey(key) || Arrays.asList(p.get(key).split("\\|")).contains(value);
    }

    private String userFields(Account a) {
        return "<user_account_uid>" + a.uid + "</user_account_uid><user_name>" + xml(a.name) + "</user_name><user_msisdn>"
                + a.msisdn + "</user_msisdn><photo_icon_url>" + photoUrl(a) + "</photo_icon_url><photo_raw_url>"
                + photoUrl(a) + "</photo_raw_url>";
    }

    private String photoUrl(Account a) {
        return a.photo.isEmpty() ? "" : base + "/files/" + a.photo;
    }

    private static String displayName(Account a) {
        return a.name.isEmpty() ? a.msisdn.substring(Math.max(0, a.msisdn.length() - 4)) : a.name;
    }

    private static List<String[]> table(String... header) {
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(header);
        return rows;
    }

    /** Stores a GBK CSV file and returns its URL. */
    private String csv(List<String[]> rows) {
        StringBuilder sb = new StringBuilder();
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                String v = row[i];
                sb.append(i > 0 ? "," : "").append(v.contains(",") || v.contains("\"") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
            }
            sb.append("\r\n");
        }
        String name = "csv_" + UUID.randomUUID() + ".csv";
        files.put(name, sb.toString().getBytes(GBK));
        return base + "/files/" + name;
    }

    private String image(String name) {
        return base + "/files/" + name + ".png";
    }

    /** Stored files, else the images and videos the catalog names, made on first request. */
    private byte[] file(String name) throws IOException {
        if (files.containsKey(name)) return files.get(name);
        if (name.endsWith(".png")) {
            BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
            g.fillRect(0, 0, 120, 160);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            files.put(name, out.toByteArray());
        } else if (name.startsWith("video_") && textbookHasLecture(name.substring(6, name.length() - 4))) {
            byte[] video = new byte[96 * 1024];
            new Random(name.hashCode()).nextBytes(video);
            files.put(name, video);
        }
        return files.get(name);
    }

    private boolean textbookHasLecture(String lectureUid) {
        for (String[] r : catalogRows) if (r[0].equals("lecture") && r[4].equals(lectureUid)) return true;
        return false;
    }

    private static Map<String, String> params(String s) {
        Map<String, String> p = new HashMap<String, String>();
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(kv.substring(0, eq), kv.substring(eq + 1));
        }
        return p;
    }

    private static Map<String, String> parse(byte[] body) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Map<String, String> req = new HashMap<String, String>();
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) req.put(n.getNodeName(), n.getTextContent().trim());
        }
        return req;
    }

    private static String error(String code, String text) {
        return "<error_code>" + code + "</error_code><error_string>" + text + "</error_string>";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    private static byte[] reply(String fields) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<infobus>\n" + fields + "\n</infobus>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }
}
