// Stand-in for the app's server (http://203.0.113.x:8099/cardSec/...) and its SMS gateway
// (/sms/utf8/send, /h9c/sms/utf8/send). The app reaches it through the JVM's HTTP proxy setting.
package cardsec;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CardSecServer {
    private static final Gson GSON = new Gson();
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private final HttpServer http;
    private final State st = State.load();
    private final List<String[]> outbox = new CopyOnWriteArrayList<>();
    private final Map<String, String> orderCodes = new HashMap<>();
    private final Random random = new Random();

    private CardSecServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static CardSecServer start(int port) {
        try {
            return new CardSecServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        CardSecServer s = start(8099);
        if (args.length > 0) s.setApkVersion(Integer.parseInt(args[0]));
        System.out.println("CardSec server stand-in on 127.0.0.1:" + s.port() + ", APK version " + s.st.apkVersion);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void setApkVersion(int v) {
        st.apkVersion = v;
    }

    public List<String[]> smsOutbox() {
        return outbox;
    }

    public String lastSms(String phone) {
        String text = null;
        for (String[] m : outbox) if (m[0].equals(phone)) text = m[1];
        return text;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        if (path.equals("/cardSec/apk/creditcard.apk")) {
            out = new byte[22]; // an empty zip archive
            out[0] = 'P'; out[1] = 'K'; out[2] = 5; out[3] = 6;
            type = "application/vnd.android.package-archive";
        } else if (path.equals("/cardSec/sky/baoxiantiaokuan.txt")) {
            type = "text/plain;charset=UTF-8";
            out = st.insuranceTerms.getBytes(UTF_8);
        } else if (path.equals("/sms/utf8/send") || path.equals("/h9c/sms/utf8/send")) {
            type = "text/plain;charset=UTF-8";
            String phone = p.get("phone"), text = p.get("text");
            if (phone == null || phone.isEmpty() || text == null) {
                status = 400;
                out = "ERROR: phone and text required".getBytes(UTF_8);
            } else {
                send(phone, text);
                out = "SUCCESS".getBytes(UTF_8);
            }
        } else {
            Map<String, Object> answer = path.startsWith("/cardSec/") ? answer(path.substring(9), p) : null;
            if (answer == null) status = 404;
            out = answer == null ? "{}".getBytes(UTF_8) : GSON.toJson(answer).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void send(String phone, String text) {
        outbox.add(new String[]{phone, text});
        System.out.println("SMS to " + phone + ": " + text);
    }

    /** Query string, then the form or multipart body; empty pairs skipped. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
            for (String part : body.split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!m.find()) continue;
                String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                // a file part keeps its bytes (as ISO-8859-1 chars); a text part is UTF-8
                p.put(m.group(1), part.substring(0, h).contains("filename=") ? v : new String(v.getBytes(ISO_8859_1), UTF_8));
            }
        } else {
            form(new String(body.getBytes(ISO_8859_1), UTF_8), p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    private synchronized Map<String, Object> answer(String endpoint, Map<String, String> p) {
        try {
            return api(endpoint, p);
        } catch (Answer a) {
            return result(a.code, "errMessage", a.getMessage());
        } catch (NumberFormatException | DateTimeException e) {
            return result("4", "errMessage", "请求报文校验失败");
        } catch (RuntimeException e) {
            e.printStackTrace();
            return result("3", "errMessage", "系统错误，请稍后再试");
        }
    }

    private Map<String, Object> api(String endpoint, Map<String, String> p) {
        State.User u = caller(p);
        State.User me;
        switch (endpoint) {
            case "mobileUserFacade/getApkVer":
                return ok("version", String.valueOf(st.apkVersion));
            case "mobileUserFacade/login":
                if (u == null || !u.mobilePwd.equals(need(p, "mobilePwd"))) throw refuse("用户名或密码错误");
                u.token = UUID.randomUUID().toString().replace("-", "");
                return ok("errMessage", "登录成功", "token", u.token, "isValid", u.isValid);
            case "mobileUserFacade/logout":
                me(u).token = null;
                return ok("errMessage", "退出成功");
            case "mobileUserFacade/registerSimple":
                throw refuse("激活码无效");
            case "mobileUserFacade/resetPwd":
                me(u).mobilePwd = need(p, "resetPwd");
                return ok("errMessage", "密码重置成功，请使用新密码登录");
            case "mobileUserFacade/updatePwd": {
                String pwd = need(p, "newPwd");
                me = me(u);
                if (p.containsKey("oldPwd") && !p.get("oldPwd").equals(me.mobilePwd)) throw refuse("原登录密码错误");
                me.mobilePwd = pwd;
                return ok("errMessage", "登录密码修改成功");
            }
            case "mobileUserFacade/updatePayPwd": {
                String pay = need(p, "newPay");
                me = me(u);
                if (p.containsKey("oldPay") && !p.get("oldPay").equals(me.payPwd)) throw refuse("原支付密码错误");
                if (p.containsKey("loinPwd") && !p.get("loinPwd").equals(me.mobilePwd)) throw refuse("登录密码错误");
                me.payPwd = pay;
                return ok("errMessage", "支付密码修改成功");
            }
            case "mobileUserFacade/getUserInfoByMobileName":
                me = me(u);
                return ok("data", map("realName", me.realName, "idCard", me.idCard, "mobilePhone", me.mobilePhone, "nickName", me.nickName));
            case "mobileUserFacade/updateMyBaseInfo":
                me = me(u);
                me.realName = p.getOrDefault("realName", me.realName);
                me.idCard = p.getOrDefault("idCard", me.idCard);
                me.nickName = p.getOrDefault("nickName", me.nickName);
                me.mobilePhone = p.getOrDefault("mobilePhone", me.mobilePhone);
                me.gender = p.getOrDefault("gender", me.gender);
                me.email = p.getOrDefault("email", me.email);
                return ok("errMessage", "修改基本信息成功");
            case "mobileUserFacade/getMobileUserWallet":
                me = me(u);
                return ok("errMessage", "查询成功", "data", money(me.balance), "frozenData", money(me.frozen),
                        "existSavingCard", me.savingCard == null ? "0" : "1", "isValid", me.isValid);
            case "mobileUserFacade/getUserAcctBalance":
                me = me(u);
                return ok("data", money(me.balance), "savingCard", savingCard(me));
            case "mobileUserFacade/getMobileUserBankCardList": {
                me = me(u);
                List<Object> cards = new ArrayList<>();
                for (State.Card c : me.cards)
                    cards.add(map("bankCardId", c.bankCardId, "cardNo", c.cardNo, "issuingBank", c.issuingBank,
                            "realName", me.realName, "billDay", c.billDay, "repayDay", c.repayDay));
                return ok("data", cards, "savingCard", savingCard(me));
            }
            case "mobileUserFacade/getIsInsured":
                return ok("isValid", me(u).policy == null ? "0" : "1");
            case "mobileUserFacade/getInsuredData":
                me = me(u);
                if (me.policy == null) throw refuse("您还没有参保");
                return ok("data", me.policy);
            case "mobileUserFacade/loanApply": {
                Map<String, String> loan = new HashMap<>();
                for (String k : new String[]{"selectRadioVal", "checkedVal", "nameStr", "idcardStr", "phoneStr", "areaStr"})
                    loan.put(k, p.get(k));
                need(p, "nameStr");
                need(p, "phoneStr");
                me(u).loans.add(loan);
                return ok("errMessage", "贷款申请已提交，我们会尽快与您联系");
            }
            case "mobileUserFacade/uploadIdCardPhoto": {
                me = me(u);
                String photo = p.get("idCardPhoto");
                if (photo == null || photo.isEmpty()) throw refuse("请上传身份证照片");
                me.idCardPhoto = photo.getBytes(ISO_8859_1);
                me.isValid = "1";
                return ok("errMessage", "身份证照片上传成功，请等待审核", "isValid", me.isValid);
            }
            case "mobileUserFacade/getMsgList":
                return ok("data", me(u).messages);
            case "mobileUserFacade/getNoticeList":
                return ok("data", st.notices);

            case "bankCardFacade/getBankCodeMap":
                return ok("data", st.banks);
            case "bankCardFacade/bindSavingCard":
                bindSaving(me(u), need(p, "cardNo"), need(p, "issuingBank"), p.get("reservedCell"));
                return ok("errMessage", "绑定结算卡成功");
            case "bankCardFacade/sendValidateCode": {
                me(u);
                String code = String.format("%06d", random.nextInt(1_000_000));
                orderCodes.put(need(p, "orderId"), code);
                send(need(p, "mphone"), "您好，您的验证码是" + code);
                return ok("errMessage", "验证码已发送");
            }
            case "bankCardFacade/confirmPayOfSaving": {
                me = me(u);
                String orderId = need(p, "orderId"), cardNo = need(p, "cardNo");
                if (!need(p, "validateCode").equals(orderCodes.get(orderId))) throw refuse("验证码错误");
                String bank = null;
                for (State.Bank b : st.banks) if (cardNo.startsWith(b.bankcode)) bank = b.bankname;
                if (bank == null) throw refuse("无法识别发卡行");
                bindSaving(me, cardNo, bank, p.get("mphone"));
                orderCodes.remove(orderId);
                return ok("errMessage", "绑定结算卡成功");
            }
            case "bankCardFacade/bindCreditCard": {
                me = me(u);
                State.Card c = new State.Card();
                c.cardNo = need(p, "cardNo");
                c.issuingBank = need(p, "issuingBank");
                c.billDay = day(need(p, "billDay"));
                c.repayDay = day(need(p, "repayDay"));
                for (State.User x : st.users)
                    for (State.Card k : x.cards) if (k.cardNo.equals(c.cardNo)) throw refuse("该信用卡已绑定");
                c.bankCardId = String.valueOf(st.nextId++);
                me.cards.add(c);
                return ok("errMessage", "添加信用卡成功", "bankCardId", c.bankCardId);
            }

            case "orderFacade/acctRecharge": {
                me = me(u);
                State.Card c = card(me, need(p, "bankCardId"), null);
                BigDecimal amt = amount(p, "chargeAmount");
                me.balance = me.balance.add(amt);
                bill(me, "30", c.cardNo, amt);
                return ok("errMessage", "充值成功", "data", money(me.balance));
            }
            case "orderFacade/withdrawCash": {
                me = me(u);
                BigDecimal amt = amount(p, "chargeAmount");
                if (!need(p, "payCode").equals(me.payPwd)) throw refuse("支付密码错误");
                if (me.balance.compareTo(amt) < 0) throw refuse("账户余额不足");
                if (me.savingCard == null) throw refuse("请先绑定结算卡");
                me.balance = me.balance.subtract(amt);
                bill(me, "40", me.savingCard.cardNo, amt);
                return ok("errMessage", "提现申请成功");
            }
            case "orderFacade/addRepayPlan": {
                me = me(u);
                State.Plan plan = new State.Plan();
                plan.bankCardId = card(me, need(p, "bankCardId"), null).bankCardId;
                plan.kind = "20";
                plan.month = YearMonth.now().toString();
                plan.repayDay = need(p, "repayDay");
                plan.frozen = amount(p, "totalAmount");
                for (String s : need(p, "huanKuanList").split(";")) {
                    String[] f = s.split(",");
                    if (f.length != 3 || !(f[0].equals("20") || f[0].equals("50"))) throw new Answer("4", "请求报文校验失败");
                    plan.items.add(item(f[0], LocalDate.parse(f[2]), new BigDecimal(f[1])));
                }
                if (!need(p, "payCode").equals(me.payPwd)) throw refuse("支付密码错误");
                if (me.balance.compareTo(plan.frozen) < 0) throw refuse("账户余额不足，请先充值");
                me.balance = me.balance.subtract(plan.frozen);
                me.frozen = me.frozen.add(plan.frozen);
                me.plans.add(plan);
                return ok("errMessage", "添加还款计划成功");
            }
            case "orderFacade/findRepayDayList": {
                String id = need(p, "bankCardId"), month = need(p, "repayDay");
                List<String> days = new ArrayList<>();
                for (State.User x : st.users)
                    for (State.Plan plan : x.plans)
                        if (plan.kind.equals("20") && plan.bankCardId.equals(id) && plan.month.equals(month)) days.add(plan.repayDay);
                return ok("data", days);
            }
            case "orderFacade/addConsumePlan": {
                me = me(u);
                State.Plan plan = new State.Plan();
                plan.bankCardId = card(me, need(p, "bankCardId"), null).bankCardId;
                plan.kind = "10";
                LocalDate end = LocalDate.parse(need(p, "endDate"));
                String type = need(p, "rptType");
                int n = Integer.parseInt(need(p, "rptContent"));
                BigDecimal amt = amount(p, "consumAmount");
                if (!type.matches("10|20|30") || type.equals("30") && n < 1) throw new Answer("4", "请求报文校验失败");
                int i = 0;
                for (LocalDate d = LocalDate.parse(need(p, "startDate")); !d.isAfter(end); d = d.plusDays(1), i++)
                    if (type.equals("10") && d.getDayOfMonth() == n || type.equals("20") && d.getDayOfWeek().getValue() % 7 == n
                            || type.equals("30") && i % n == 0)
                        plan.items.add(item("10", d, amt));
                if (plan.items.isEmpty()) throw refuse("计划有误，请重新制定！");
                me.plans.add(plan);
                return ok("errMessage", "添加消费计划成功");
            }
            case "orderFacade/listConsumRepayPlan": {
                me = me(u);
                String id = card(me, null, need(p, "cardNo")).bankCardId, kind = need(p, "orderType");
                List<State.Item> items = new ArrayList<>();
                for (State.Plan plan : me.plans) if (plan.kind.equals(kind) && plan.bankCardId.equals(id)) items.addAll(plan.items);
                return ok("data", items);
            }
            case "orderFacade/delUnExecRepayPlanByCard":
            case "orderFacade/delUnExecConsumePlanByCard": {
                me = me(u);
                boolean repay = endpoint.endsWith("RepayPlanByCard");
                int n = dropPlans(me, card(me, p.get("bankCardId"), p.get("bankCardNo")), repay ? "20" : "10");
                String what = repay ? "还款计划" : "消费计划";
                return ok("errMessage", n == 0 ? "没有未执行的" + what : "已删除" + n + "个未执行的" + what);
            }
            case "orderFacade/delCreditCardByCardNo": {
                me = me(u);
                State.Card c = card(me, p.get("bankCardId"), p.get("bankCardNo"));
                dropPlans(me, c, "20");
                dropPlans(me, c, "10");
                me.cards.remove(c);
                return ok("errMessage", "删除卡片成功");
            }
            case "orderFacade/listBillByMobileName": {
                me = me(u);
                int page = Integer.parseInt(p.getOrDefault("pageNumber", "1"));
                if (page < 1) throw new Answer("4", "请求报文校验失败");
                int from = Math.min((page - 1) * 10, me.bills.size());
                return ok("data", me.bills.subList(from, Math.min(from + 10, me.bills.size())));
            }
            default:
                return null;
        }
    }

    /** The user a request names: by _token where one is sent (it must be that user's login token), else by mobileName. */
    private State.User caller(Map<String, String> p) {
        String name = p.get("mobileName");
        State.User u = name == null || name.isEmpty() ? null : st.user(name);
        if (!p.containsKey("_token")) return u;
        State.User owner = null;
        for (State.User x : st.users) if (x.token != null && x.token.equals(p.get("_token"))) owner = x;
        if (owner == null || u != owner && name != null && !name.isEmpty()) throw new Answer("2", "用户令牌无效，请重新登录");
        return owner;
    }

    private static State.User me(State.User u) {
        if (u == null) throw refuse("用户不存在");
        return u;
    }

    private static State.Card card(State.User u, String id, String cardNo) {
        for (State.Card c : u.cards) if (c.bankCardId.equals(id) || c.cardNo.equals(cardNo)) return c;
        throw refuse("银行卡不存在");
    }

    private static void bindSaving(State.User u, String cardNo, String bank, String cell) {
        if (u.realName == null || u.realName.isEmpty()) throw refuse("请先完善个人信息后，再绑定卡");
        if (u.savingCard != null) throw refuse("已绑定结算卡");
        u.savingCard = new State.Card();
        u.savingCard.cardNo = cardNo;
        u.savingCard.issuingBank = bank;
        u.savingCard.reservedCell = cell;
    }

    private static Map<String, Object> savingCard(State.User u) {
        State.Card c = u.savingCard;
        return c == null ? null : map("cardNo", c.cardNo, "issuingBank", c.issuingBank, "realName", u.realName);
    }

    /** Drops the card's unexecuted plans of one kind; a repayment plan's frozen amount goes back to the balance. */
    private static int dropPlans(State.User u, State.Card c, String kind) {
        int n = 0;
        for (State.Plan plan : new ArrayList<>(u.plans)) {
            if (!plan.kind.equals(kind) || !plan.bankCardId.equals(c.bankCardId)) continue;
            if (plan.items.stream().anyMatch(i -> !i.rstDesc.equals("NULL"))) continue;
            u.plans.remove(plan);
            u.frozen = u.frozen.subtract(plan.frozen);
            u.balance = u.balance.add(plan.frozen);
            n++;
        }
        return n;
    }

    private void bill(State.User u, String type, String cardNo, BigDecimal amt) {
        State.Bill b = new State.Bill();
        LocalDateTime now = LocalDateTime.now();
        b.orderItemId = "order_item_" + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + st.nextId++;
        b.tradeType = type;
        b.tradeTimeString = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        b.bankCard = cardNo;
        b.tradeRst = "交易成功";
        b.tradeAmount = money(amt);
        u.bills.add(0, b);
    }

    private static State.Item item(String type, LocalDate date, BigDecimal amt) {
        State.Item i = new State.Item();
        i.orderType = type;
        i.planDate = date.toString();
        i.planAmount = money(amt);
        return i;
    }

    private static String day(String s) {
        int d = Integer.parseInt(s.replace("日", ""));
        if (d < 1 || d > 31) throw new Answer("4", "请求报文校验失败");
        return d + "日";
    }

    private static BigDecimal amount(Map<String, String> p, String key) {
        BigDecimal a = new BigDecimal(need(p, key));
        if (a.signum() <= 0) throw new Answer("4", "金额必须大于0");
        return a;
    }

    private static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Answer("4", "请求报文校验失败：缺少" + key);
        return v;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> result(String code, Object... kv) {
        Map<String, Object> m = map("errCode", code);
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        return result("0", kv);
    }

    private static Answer refuse(String message) {
        return new Answer("1", message);
    }

    /** An answer other than "0": errCode and errMessage. */
    private static class Answer extends RuntimeException {
        final String code;

        Answer(String code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }
}
