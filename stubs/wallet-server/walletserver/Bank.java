// Stand-in for the bank's wallet server: its data and rules (users, sessions, codes, accounts,
// fees, remittances, requests, history). WalletServer serves it over HTTP; data.json beside it
// holds the data, README.md beside it the protocol choices.
package walletserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class Bank {

    static final String REGISTER = "rg";
    static final String ENVELOPE = "x_T1Qa_m";

    String baseUrl;

    private final JSONObject data;
    private final JSONObject settings;
    private final String pubK;
    private final String privK;
    private final PrivateKey privateKey;
    private final Map<String, String[]> sessions = new HashMap<>(); // jwt -> {userId, clientKey, lastUseMillis}
    private final Map<String, String[]> codes = new HashMap<>();    // purpose key -> {code, expiryMillis}
    private final Set<String> usedQr = new HashSet<>();
    private final List<String[]> outbox = new ArrayList<>();         // {mobile, text}
    private final SecureRandom random = new SecureRandom();
    private int seq = 7100000;
    /** The last notification key: the time in ms, kept rising, so keys sort in time order across starts. */
    private static final AtomicLong NOTIFICATION_KEYS = new AtomicLong();
    private String lang = "1";
    private String method = "";

    Bank(String json) throws Exception {
        data = new JSONObject(json);
        settings = data.getJSONObject("settings");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        privateKey = pair.getPrivate();
        pubK = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        privK = Base64.getEncoder().encodeToString(privateKey.getEncoded());
    }

    // ------------------------------------------------------------------ entry

    synchronized String handle(String name, String body) throws Exception {
        lang = "1";
        method = "";
        String reply;
        switch (name) {
            case "lg":
                reply = login(first(body)).toString();
                break;
            case REGISTER:
                reply = register(first(body)).toString();
                break;
            case "frgt":
                reply = forgot(first(body)).toString();
                break;
            case ENVELOPE:
                reply = envelope(first(body));
                break;
            default:
                return null;
        }
        System.out.println("[wallet-server] " + name + (method.isEmpty() ? "" : " method " + method) + " -> "
                + (reply.length() > 160 ? reply.substring(0, 160) + "..." : reply));
        return reply;
    }

    synchronized String lastMessage(String mobile) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(mobile)) {
                return outbox.get(i)[1];
            }
        }
        return null;
    }

    synchronized double balance(String accountNo) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            for (String which : new String[]{"accounts", "bankAccounts"}) {
                JSONObject a = find(users.getJSONObject(i).getJSONArray(which), "accountNo", accountNo);
                if (a != null) {
                    return a.getDouble("balance");
                }
            }
        }
        throw new IllegalArgumentException("no account " + accountNo);
    }

    synchronized boolean sessionLive(String jwt) {
        return sessions.containsKey(jwt);
    }

    static String error(String msg) {
        return "[{\"status\":\"0\",\"stMsg\":" + JSONObject.quote(msg) + "}]";
    }

    // ------------------------------------------------------------------ login, registration, forgot

    private JSONArray login(JSONObject q) throws Exception {
        lang = q.optString("Lang_Id", "1");
        JSONObject u = user(q.optString("login_UserId"));
        if (u == null || !u.getString("password").equals(q.optString("User_Password"))) {
            return fail(m("اسم المستخدم او كلمة المرور غير صحيحة", "Wrong user name or password"));
        }
        if (!u.optBoolean("registered")) {
            JSONObject head = status("2", m("يجب تفعيل حسابك على هذا الجهاز", "Activate your account on this device"));
            head.put("method", REGISTER);
            return arr(head, infoLists());
        }
        String uuid = q.optString("UUID");
        if (!contains(u.getJSONArray("devices"), uuid)) {
            String key = "device:" + u.getString("id") + ":" + uuid;
            if (!takeCode(key, q.optString("confirm"))) {
                sendCode(key, u.getString("mobile"), "Your code: %s (sign-in on a new device)");
                return arr(status("3", m("تم ارسال كود التفعيل الى رقم موبايلك", "An activation code was sent to your mobile")));
            }
            u.getJSONArray("devices").put(uuid);
        }
        String type = u.getString("userType");
        String version = data.getString("version");
        boolean update = !version.equals(q.optString("serUpdVers"));
        JSONObject head = status("1", version);
        head.put("uPDT", update ? "1" : "0");
        head.put("userType", type);
        head.put("prKey", u.getString("prKey"));
        head.put("offKey", u.getString("offKey"));
        head.put("offIv", u.getString("offIv"));
        for (String k : new String[]{"offlineNo", "seesionTO", "amntLength", "BenMinLen", "memAccLen", "qrTimeLife", "REPDAYS", "pintxt"}) {
            head.put(k, settings.getString(k));
        }
        head.put("userPosCode", u.getString("posCode"));
        head.put("reqPriv", u.getString("reqPriv"));
        head.put("addNewWallt", u.getString("addNewWallt"));

        String jwt = token(24);
        String clientKey = token(12);
        for (Iterator<Map.Entry<String, String[]>> it = sessions.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue()[0].equals(u.getString("id"))) {
                it.remove(); // one session per user: a new login ends the earlier one
            }
        }
        sessions.put(jwt, new String[]{u.getString("id"), clientKey, String.valueOf(System.currentTimeMillis())});
        JSONObject keys = new JSONObject();
        keys.put("jwt", jwt);
        keys.put("clientKey", clientKey);
        keys.put("resIP", baseUrl);
        keys.put("pubK", pubK);
        keys.put("privK", privK);
        keys.put("uniqKey", u.getString("uniqKey"));

        JSONArray reply = arr(head, keys, accountList(u, "accounts"));
        if (update) {
            reply.put(serviceList());
            reply.put(data.getJSONArray("reportServices"));
            reply.put(infoLists());
        }
        reply.put(accountList(u, "bankAccounts"));
        if ("0".equals(type)) {
            reply.put(posList());
            reply.put(data.getJSONArray("currencyList"));
            reply.put(data.getJSONArray("menu"));
        } else {
            reply.put(data.getJSONArray("idTypes"));
            reply.put(data.getJSONArray("countries"));
        }
        return reply;
    }

    private JSONArray register(JSONObject q) throws Exception {
        JSONObject u = user(q.optString("login_UserId"));
        if (u == null || u.optBoolean("registered")) {
            return fail(m("لا يوجد حساب بانتظار التفعيل بهذا الاسم", "No account waits for activation under this name"));
        }
        if (!u.getString("activationCode").equals(q.optString("confirmCode"))) {
            return fail(m("كود التفعيل غير صحيح", "Wrong activation code"));
        }
        String err = passwordError(q.optString("newPassword"), u.getString("password"));
        if (err != null) {
            return fail(err);
        }
        u.put("password", q.getString("newPassword"));
        u.put("registered", true);
        if (!q.optString("UUID").isEmpty()) {
            u.getJSONArray("devices").put(q.getString("UUID"));
        }
        JSONObject r = status("1", m("تم تفعيل حسابك، سجل الدخول بكلمة المرور الجديدة", "Your account is active; log in with the new password"));
        r.put("prKey", u.getString("prKey"));
        r.put("offlineNo", settings.getString("offlineNo"));
        r.put("offKey", u.getString("offKey"));
        r.put("offIv", u.getString("offIv"));
        return arr(r);
    }

    private JSONArray forgot(JSONObject q) throws Exception {
        JSONObject u = user(q.optString("loginCode"));
        if (u == null || !u.getString("activationCode").equals(q.optString("PIN"))) {
            return fail(m("اسم المستخدم او كود التفعيل غير صحيح", "Wrong login id or activation code"));
        }
        String pass = digits(6);
        u.put("password", pass);
        send(u.getString("mobile"), "Your new password: " + pass);
        return arr(status("1", m("تم ارسال كلمة المرور الجديدة الى رقم موبايلك", "A new password was sent to your mobile")));
    }

    // ------------------------------------------------------------------ envelope and session

    private String envelope(JSONObject env) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] aesKey = rsa.doFinal(Base64.getMimeDecoder().decode(env.getString("AESK")));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        String plain = new String(aes.doFinal(Base64.getMimeDecoder().decode(env.getString("data"))), StandardCharsets.UTF_8);
        JSONArray pair = new JSONArray(plain);
        JSONObject header = pair.getJSONObject(0);
        JSONObject q = pair.getJSONObject(1);
        lang = q.optString("Lang_Id", "1");
        method = q.optString("method");

        String[] s = sessions.get(header.optString("jwt"));
        long now = System.currentTimeMillis();
        if (s != null && now - Long.parseLong(s[2]) > settings.getLong("sessionMinutes") * 60000L) {
            sessions.remove(header.optString("jwt"));
            s = null;
        }
        if (s == null || !s[0].equals(header.optString("UserId")) || !s[1].equals(header.optString("SecretID"))) {
            return arr(status("99", m(" انتهى الوقت المخصص للجلسه ..نرجوا الدخول مجددا", "Session expired, please log in again"))).toString();
        }
        s[2] = String.valueOf(now);
        JSONObject u = user(s[0]);
        switch (method) {
            case "getFee":
                return feeReply(q, "-1").toString();
            case "16":
                return feeReply(q, "0").toString();
            case "1":
                return remittanceLookup(u, q).toString();
            case "2":
                return remittance(u, q).toString();
            case "3":
                return transfer(u, q).toString();
            case "4":
                return agentRemittances(u).toString();
            case "5":
                return remittanceAction(u, q).toString();
            case "7":
                return servicePayment(u, q).toString();
            case "8":
                return atmCashOut(u, q).toString();
            case "9":
                return accountsAndHistory(u, q).toString();
            case "11":
                return confirmationCode(u, q).toString();
            case "12":
                return changeSecret(u, q).toString();
            case "13":
                return balance(u, q).toString();
            case "14":
                return bankTransfer(u, q).toString();
            case "15":
                return qrExecute(u, q).toString();
            case "17":
                return newWallet(u, q).toString();
            case "20":
                return bankRequest(u, q).toString();
            case "21":
                return myRequests(u).toString();
            case "query":
                return subscriberQuery(u, q).toString();
            case "logout":
                sessions.remove(header.optString("jwt"));
                return arr(status("1", m("تم تسجيل الخروج", "Logged out"))).toString();
            default:
                return fail(m("عملية غير معروفة", "Unknown method") + " " + method).toString();
        }
    }

    // ------------------------------------------------------------------ fees

    /** getFee and method 16: {"status":"1","result":fee}; noFee is what a service without a fee gives. */
    private JSONObject feeReply(JSONObject q, String noFee) throws Exception {
        double amount = number(q, "Amount");
        double fee = amount > 0 ? fee(q.optString("serv_id"), amount, q.optInt("regCode", 0)) : -1;
        JSONObject r = new JSONObject();
        r.put("status", "1");
        r.put("result", fee < 0 ? noFee : fmt(fee));
        return r;
    }

    /** The fee of the first matching rule of serv_id, or -1 when the service has no fee. */
    private double fee(String serv, double amount, int region) throws Exception {
        JSONArray rules = data.getJSONObject("fees").optJSONArray(serv);
        for (int i = 0; rules != null && i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            if (rule.has("reg") && !contains(rule.getJSONArray("reg"), String.valueOf(region))) {
                continue;
            }
            if (amount < rule.optDouble("from", 0) || amount > rule.optDouble("to", Double.MAX_VALUE)) {
                continue;
            }
            return round(rule.optDouble("fixed", 0) + amount * rule.optDouble("pct", 0) / 100);
        }
        return -1;
    }

    private double feeOf(String serv, double amount, int region) throws Exception {
        return Math.max(0, fee(serv, amount, region));
    }

    // ------------------------------------------------------------------ method 3: transfers

    private JSONArray transfer(JSONObject u, JSONObject q) throws Exception {
        String type = q.optString("TRANS_TYPE");
        double amount = number(q, "Amount");
        if (!(amount > 0)) {
            return fail(m("المبلغ غير صحيح", "Wrong amount"));
        }
        JSONObject from;
        JSONObject to;
        String serv;
        if ("4".equals(type)) { // agent cash out: the customer's wallet pays the agent
            if (!isAgent(u)) {
                return fail(m("العملية متاحة للوكلاء فقط", "Agents only"));
            }
            if (!u.getString("pin").equals(q.optString("PIN"))) {
                return fail(m("كود تاكيد العمليات غير صحيح", "Wrong agent PIN"));
            }
            to = own(u, q.optString("AccountNo"), false);
            if (to == null) {
                return fail(m("رقم الحساب غير صحيح", "Wrong account"));
            }
            from = wallet(q.optString("AccountTo"), to.getInt("cur"));
            if (from == null) {
                return fail(m("حساب العميل غير موجود", "No such customer wallet"));
            }
            if (!takeCode("cashout:" + u.getString("id") + ":" + from.getString("accountNo"), q.optString("userPIN"))) {
                return fail(m("كود التأكيد غير صحيح", "Wrong confirmation code"));
            }
            serv = "4";
        } else {
            String pinErr = pinError(u, q);
            if (pinErr != null) {
                return fail(pinErr);
            }
            from = own(u, q.optString("AccountNo"), false);
            if (from == null) {
                return fail(m("رقم الحساب غير صحيح", "Wrong account"));
            }
            if ("1".equals(type)) {
                to = wallet(q.optString("AccountTo"), from.getInt("cur"));
                serv = "1";
            } else if ("6".equals(type)) {
                to = pointOfSale(q.optString("AccountTo"), from.getInt("cur"));
                serv = "6";
            } else if ("3".equals(type)) {
                if (!isAgent(u)) {
                    return fail(m("العملية متاحة للوكلاء فقط", "Agents only"));
                }
                to = wallet(q.optString("AccountTo"), from.getInt("cur"));
                serv = "3";
            } else {
                return fail(m("نوع العملية غير معروف", "Unknown transaction type"));
            }
            if (to == null) {
                return fail("6".equals(type) ? m("رقم نقطة البيع غير صحيح", "No such point of sale") : m("حساب المستفيد غير موجود", "No such beneficiary wallet"));
            }
        }
        String err = moveError(from, to, amount, feeOf(serv, amount, 0));
        if (err != null) {
            return fail(err);
        }
        String ref = move(from, to, amount, feeOf(serv, amount, 0), Integer.parseInt(serv), q.optString("Tra_Notes"));
        return ok(m("تمت العملية بنجاح", "Done") + ": " + fmt(amount) + " " + symbol(from) + " -> " + to.getString("accountNo"), ref);
    }

    /** Why a move cannot be done, or null. */
    private String moveError(JSONObject from, JSONObject to, double amount, double fee) throws Exception {
        if (from.getString("accountNo").equals(to.getString("accountNo"))) {
            return m("لا يمكن التحويل الى نفس الحساب", "Same account");
        }
        if (from.getInt("cur") != to.getInt("cur")) {
            return m("عملة الحسابين غير متطابقة", "The accounts' currencies differ");
        }
        if (from.getDouble("balance") < amount + fee) {
            return m("الرصيد غير كاف", "Insufficient balance");
        }
        return null;
    }

    /** Debits amount + fee, credits amount, records both sides; returns the reference. */
    private String move(JSONObject from, JSONObject to, double amount, double fee, int serv, String note) throws Exception {
        String ref = nextRef();
        add(from, -(amount + fee));
        add(to, amount);
        record(ref, from, label(to), amount, fee, serv, 2, note);
        record(ref, to, label(from), amount, 0, serv, 1, note);
        return ref;
    }

    // ------------------------------------------------------------------ remittances (1, 2, 4, 5, 11)

    private JSONArray remittance(JSONObject u, JSONObject q) throws Exception {
        String pinErr = pinError(u, q);
        if (pinErr != null) {
            return fail(pinErr);
        }
        JSONObject from = own(u, q.optString("AccountNo"), false);
        double amount = number(q, "Amount");
        int region = q.optInt("regCode", 0);
        String name = q.optString("FIRSTNAME").trim();
        String mobile = q.optString("RECMOBILE").trim();
        if (from == null) {
            return fail(m("رقم الحساب غير صحيح", "Wrong account"));
        }
        if (!(amount > 0) || name.isEmpty()) {
            return fail(m("يجب ادخال كافة البيانات", "All fields are required"));
        }
        if (!mobile.matches("7\\d{8}")) {
            return fail(m("يجب ادخال موبايل المستفيد بشكل صحيح", "Wrong beneficiary mobile"));
        }
        if (region == 0 || region(region) == null) {
            return fail(m("يجب اختيار منطقة التسليم", "Choose the delivery region"));
        }
        double fee = feeOf("2", amount, region);
        if (from.getDouble("balance") < amount + fee) {
            return fail(m("الرصيد غير كاف", "Insufficient balance"));
        }
        String code;
        do {
            code = digits(8);
        } while (remittance(code) != null);
        String ref = nextRef();
        add(from, -(amount + fee));
        record(ref, from, name, amount, fee, 2, 2, "حوالة نقدية " + code);
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("sender", u.getString("id"));
        r.put("account", from.getString("accountNo"));
        r.put("cur", from.getInt("cur"));
        r.put("amount", amount);
        r.put("fee", fee);
        r.put("regCode", region);
        r.put("name", name);
        r.put("mobile", mobile);
        r.put("notes", q.optString("Tra_Notes"));
        r.put("status", 0);
        r.put("date", now());
        r.put("ref", ref);
        r.put("paidBy", "");
        data.getJSONArray("remittances").put(r);
        send(mobile, "You have a remittance of " + fmt(amount) + " " + symbol(from) + " from " + u.getString("name") + ". Your code: " + code);
        return ok(m("تم ارسال الحوالة بنجاح، رقم الحوالة: ", "Remittance sent, code: ") + code, code);
    }

    private JSONArray remittanceLookup(JSONObject u, JSONObject q) throws Exception {
        JSONObject r = remittance(q.optString("remitC"));
        if (r == null || !(isAgent(u) || r.getString("sender").equals(u.getString("id")))) {
            String msg = m("رقم الحوالة غير صحيح", "No such remittance");
            JSONObject f = status("0", msg);
            f.put("getResult", msg);
            return arr(f);
        }
        JSONObject o = status("1", "");
        o.put("getResult", "");
        o.put("RecipientName", r.getString("name"));
        o.put("RecipientMobile", r.getString("mobile"));
        o.put("AMOUNT", fmt(r.getDouble("amount")));
        o.put("CURRENCY", currency(r.getInt("cur")).getString("symbol"));
        o.put("STATUSDESC", remitStatus(r.getInt("status")));
        o.put("REMITSTATUS", String.valueOf(r.getInt("status")));
        o.put("regCode", String.valueOf(r.getInt("regCode")));
        o.put("FEE", fmt(r.getDouble("fee")));
        return arr(o);
    }

    private JSONArray agentRemittances(JSONObject u) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray all = data.getJSONArray("remittances");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject r = all.getJSONObject(i);
            if (r.getString("sender").equals(u.getString("id")) || r.getString("paidBy").equals(u.getString("id"))) {
                JSONObject row = new JSONObject();
                row.put("TRANS_REFRENCE", r.getString("ref"));
                row.put("to_Account", r.getString("name"));
                row.put("TRANS_AMOUNT", r.getDouble("amount"));
                row.put("FEE_AMOUNT", r.getDouble("fee"));
                row.put("SERVICE_A_NAME", serviceName(2));
                row.put("TRANS_DATE", r.getString("date"));
                row.put("REMIT_CODE", r.getString("code"));
                row.put("status", r.getInt("status"));
                row.put("TRANS_TYPE", 2);
                row.put("MOBILE", r.getString("mobile"));
                rows.put(row);
            }
        }
        return rows;
    }

    private JSONArray remittanceAction(JSONObject u, JSONObject q) throws Exception {
        String action = q.optString("Action");
        JSONObject r = remittance(q.optString("transNo"));
        if (r == null) {
            return fail(m("رقم الحوالة غير صحيح", "No such remittance"));
        }
        if (r.getInt("status") != 0) {
            return fail(m("لا يمكن تنفيذ العملية، حالة الحوالة: ", "Not possible, the remittance is ") + remitStatus(r.getInt("status")));
        }
        if ("2".equals(action)) { // pay out by an agent
            if (!isAgent(u)) {
                return fail(m("العملية متاحة للوكلاء فقط", "Agents only"));
            }
            if (!u.getString("pin").equals(q.optString("PIN"))) {
                return fail(m("الرقم السري غير صحيح", "Wrong PIN"));
            }
            if (!takeCode("payout:" + u.getString("id") + ":" + r.getString("code"), q.optString("userPIN"))) {
                return fail(m("كود التأكيد غير صحيح", "Wrong confirmation code"));
            }
            JSONObject idType = find(data.getJSONArray("idTypes"), "ID_CODE", q.optString("IdType"));
            if (idType == null || q.optString("IdNumber").length() < idType.getInt("SERIAL_LENGTH")) {
                return fail(m("بيانات الوثيقة غير صحيحة", "Wrong ID document"));
            }
            Date issue = date(q.optString("IssueDate"));
            Date expiry = date(q.optString("ExpDate"));
            if (issue == null || issue.after(new Date()) || expiry == null || !expiry.after(new Date())) {
                return fail(m("تاكد من تاريخ اصدار وانتهاء الوثيقة", "Check the ID document's dates"));
            }
            JSONObject to = accountIn(u, "accounts", r.getInt("cur"));
            if (to == null) {
                return fail(m("لا يوجد لديك حساب بعملة الحوالة", "You have no account in the remittance's currency"));
            }
            String ref = nextRef();
            add(to, r.getDouble("amount"));
            record(ref, to, r.getString("name"), r.getDouble("amount"), 0, 22, 1, "صرف حوالة " + r.getString("code"));
            r.put("status", 1);
            r.put("paidBy", u.getString("id"));
            return ok(m("تم صرف الحوالة بنجاح", "Remittance paid out"), ref);
        }
        if (!r.getString("sender").equals(u.getString("id"))) {
            return fail(m("رقم الحوالة غير صحيح", "No such remittance"));
        }
        String pinErr = pinError(u, q);
        if (pinErr != null) {
            return fail(pinErr);
        }
        JSONObject from = own(u, r.getString("account"), false);
        if ("1".equals(action)) { // cancel: amount and fee back to the sending account
            double back = r.getDouble("amount") + r.getDouble("fee");
            String ref = nextRef();
            add(from, back);
            record(ref, from, r.getString("name"), back, 0, 2, 1, "الغاء حوالة " + r.getString("code"));
            r.put("status", 2);
            return ok(m("تم الغاء الحوالة", "Remittance cancelled") + " " + r.getString("code"), ref);
        }
        if ("3".equals(action)) { // modify: name, mobile, region; a higher fee is charged
            String name = q.optString("FIRSTNAME").trim();
            String mobile = q.optString("RECMOBILE").trim();
            int region = q.optInt("regCode", 0);
            if (name.isEmpty() || !mobile.matches("7\\d{8}") || region == 0 || region(region) == null) {
                return fail(m("يجب ادخال كافة البيانات بشكل صحيح", "All fields are required"));
            }
            double extra = round(feeOf("2", r.getDouble("amount"), region) - r.getDouble("fee"));
            String ref = nextRef();
            if (extra > 0) {
                if (from.getDouble("balance") < extra) {
                    return fail(m("الرصيد غير كاف", "Insufficient balance"));
                }
                add(from, -extra);
                record(ref, from, name, 0, extra, 2, 2, "عمولة تعديل حوالة " + r.getString("code"));
                r.put("fee", r.getDouble("fee") + extra);
            }
            boolean newMobile = !mobile.equals(r.getString("mobile"));
            r.put("name", name);
            r.put("mobile", mobile);
            r.put("regCode", region);
            if (newMobile) {
                send(mobile, "You have a remittance of " + fmt(r.getDouble("amount")) + " " + currency(r.getInt("cur")).getString("symbol")
                        + " from " + u.getString("name") + ". Your code: " + r.getString("code"));
            }
            return ok(m("تم تعديل الحوالة", "Remittance modified") + " " + r.getString("code"), ref);
        }
        return fail(m("نوع العملية غير معروف", "Unknown action"));
    }

    /** Method 11: checks the acting user's PIN, then sends a one-time code to the customer's or recipient's mobile. */
    private JSONArray confirmationCode(JSONObject u, JSONObject q) throws Exception {
        if (!u.getString("pin").equals(q.optString("PIN"))) {
            return fail(m("الرقم السري غير صحيح", "Wrong PIN"));
        }
        String type = q.optString("TRANS_TYPE");
        if ("22".equals(type)) {
            JSONObject r = remittance(q.optString("AccountTo"));
            if (!isAgent(u) || r == null || r.getInt("status") != 0) {
                return fail(m("رقم الحوالة غير صحيح", "No such remittance"));
            }
            sendCode("payout:" + u.getString("id") + ":" + r.getString("code"), r.getString("mobile"),
                    "Your code: %s to receive remittance " + r.getString("code"));
        } else if ("4".equals(type)) {
            JSONObject mine = own(u, q.optString("AccountNo"), false);
            JSONObject customer = mine == null ? null : wallet(q.optString("AccountTo"), mine.getInt("cur"));
            double amount = number(q, "Amount");
            if (!isAgent(u) || customer == null) {
                return fail(m("حساب العميل غير موجود", "No such customer wallet"));
            }
            if (!(amount > 0)) {
                return fail(m("المبلغ غير صحيح", "Wrong amount"));
            }
            String err = moveError(customer, mine, amount, feeOf("4", amount, 0));
            if (err != null) {
                return fail(err);
            }
            sendCode("cashout:" + u.getString("id") + ":" + customer.getString("accountNo"), owner(customer).getString("mobile"),
                    "Your code: %s to cash out " + fmt(amount) + " " + symbol(customer) + " at " + u.getString("name"));
        } else {
            sendCode("confirm:" + u.getString("id"), u.getString("mobile"), "Your code: %s");
        }
        return arr(status("1", m("تم ارسال كود التأكيد الى موبايل العميل", "A confirmation code was sent to the customer's mobile")));
    }

    // ------------------------------------------------------------------ services (7, query)

    private JSONArray servicePayment(JSONObject u, JSONObject q) throws Exception {
        String type = q.optString("TRANS_TYPE");
        String number = q.optString("MOBILE");
        boolean pay = q.has("check") || "notcheck".equals(q.optString("checkS"));
        if (!q.has("userPIN") || (!pay && !"9".equals(type))) { // line lookup: no money moves
            return arr(lineInfo(status("1", ""), number));
        }
        String pinErr = pinError(u, q);
        if (pinErr != null) {
            return fail(pinErr);
        }
        JSONObject line = data.getJSONObject("lines").optJSONObject(number);
        if ("9".equals(type)) { // solfa check
            double solfa = line == null ? 0 : line.optDouble("solfa", 0);
            String msg = solfa > 0 ? m("الرقم متسلف بمبلغ ", "The line owes an advance of ") + fmt(solfa) : m("الرقم غير متسلف", "The line owes no advance");
            return arr(lineInfo(status("1", msg), number));
        }
        boolean activate = "notcheck".equals(q.optString("checkS"));
        JSONObject service = activate ? find(data.getJSONArray("services"), "code", q.optString("SRVSCODE"))
                : find(data.getJSONArray("services"), "SRVC_ID", type);
        if (service == null || service.getInt("STATUS") != 1) {
            return fail(m("الخدمة غير متاحة", "Service not available"));
        }
        String prefix = service.getString("DEFALT_START");
        if (!number.startsWith(prefix) || number.length() != service.getInt("MEMBR_NO_LNGTH") || !number.matches("\\d+")) {
            return fail(m("رقم المشترك غير صحيح", "Wrong subscriber number"));
        }
        double total = number(q, activate ? "AMOUNT" : "Amount");
        String unitValue = q.optString("UNIT");
        JSONObject unit = null;
        if (service.getJSONArray("units").length() > 0) {
            unit = find(service.getJSONArray("units"), "UNIT_VALUE", unitValue);
            if (unit == null || !(Math.abs(unit.getDouble("AMOUNT") - total) <= 0.001)) {
                return fail(m("الباقة غير صحيحة", "Wrong bundle"));
            }
        } else {
            double base = number(q, "UNIT");
            double expected = round(base * Double.parseDouble(service.getString("SALE_TAX")) + base);
            if (!(base >= service.getInt("MIN_AMOUNT") && base <= service.getInt("MAX_AMOUNT")) || !(Math.abs(expected - total) <= 0.01)) {
                return fail(m("المبلغ غير صحيح", "Wrong amount") + " (" + service.getInt("MIN_AMOUNT") + " - " + service.getInt("MAX_AMOUNT") + ")");
            }
        }
        JSONObject from = own(u, q.optString("AccountNo"), false);
        if (from == null) {
            return fail(m("رقم الحساب غير صحيح", "Wrong account"));
        }
        if (from.getInt("cur") != 1) {
            return fail(m("السداد متاح من حساب بالريال اليمني فقط", "Pay from a YER account"));
        }
        // The advance is charged where the app's confirmation names it: the main pay of service 23.
        double solfa = !activate && "23".equals(type) && line != null ? line.optDouble("solfa", 0) : 0;
        double fee = feeOf("7", total, 0);
        if (from.getDouble("balance") < total + solfa + fee) {
            return fail(m("الرصيد غير كاف", "Insufficient balance"));
        }
        if (line == null) {
            line = new JSONObject();
            line.put("type", unit == null ? "1" : "0".equals(unit.getString("mobile_type")) ? "0" : "1");
            line.put("balance", 0);
            line.put("solfa", 0);
            line.put("baga", "0");
            line.put("expiry", "0");
            data.getJSONObject("lines").put(number, line);
        }
        if (unit != null) {
            line.put("baga", unit.getString("UNIT_DESC"));
            line.put("expiry", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(System.currentTimeMillis() + 30L * 86400000L)));
        } else {
            line.put("balance", Math.max(0, line.getDouble("balance") - number(q, "UNIT")));
        }
        line.put("solfa", line.getDouble("solfa") - solfa);
        String ref = nextRef();
        add(from, -(total + solfa + fee));
        record(ref, from, service.getString("SRVC_A_DESC") + " - " + number, total + solfa, fee, 7, 2, unit == null ? "" : unit.getString("UNIT_DESC"));
        String msg = m("تم السداد بنجاح الى الرقم ", "Paid to ") + number + (solfa > 0 ? m(" مع خصم السلفة ", " with the advance ") + fmt(solfa) : "");
        return arr(lineInfo(okObject(msg, ref), number));
    }

    private JSONObject lineInfo(JSONObject o, String number) throws Exception {
        JSONObject line = data.getJSONObject("lines").optJSONObject(number);
        String type = line == null ? "0" : line.getString("type");
        double balance = line == null ? 0 : line.getDouble("balance");
        o.put("getResult", type);
        o.put("refCode", ("0".equals(type) ? m("رصيد الخط : ", "Balance: ") : m("المديونية : ", "Due: ")) + fmt(balance));
        o.put("solfa", line != null && line.optDouble("solfa", 0) > 0 ? "1" : "0");
        return o;
    }

    private JSONArray subscriberQuery(JSONObject u, JSONObject q) throws Exception {
        String pinErr = pinError(u, q);
        if (pinErr != null) {
            return fail(pinErr);
        }
        JSONObject line = data.getJSONObject("lines").optJSONObject(q.optString("MOBILE"));
        if (line == null) {
            return fail(m("رقم المشترك غير موجود", "No such subscriber"));
        }
        JSONObject o = status("1", m("رقم المشترك ", "Subscriber ") + q.optString("MOBILE"));
        o.put("baga", line.getString("baga"));
        o.put("dateBal", line.getString("expiry"));
        o.put("currentBal", fmt(line.getDouble("balance")));
        return arr(o);
    }

    // ------------------------------------------------------------------ accounts (8, 9, 13, 14, 15, 17)

    private JSONArray atmCashOut(JSONObject u, JSONObject q) throws Exception {
        String pinErr = pinError(u, q);
        if (pinErr != null) {
            return fail(pinErr);
        }
        JSONObject from = own(u, q.optString("AccountNo"), false);
        double amount = number(q, "Amount");
        if (from == null) {
            return fail(m("رقم الحساب غير صحيح", "Wrong account"));
        }
        if (!(amount > 0)) {
            return fail(m("المبلغ غير صحيح", "Wrong amount"));
        }
        double fee = feeOf("8", amount, 0);
        if (from.getDouble("balance") < amount + fee) {
            return fail(m("الرصيد غير كاف", "Insufficient balance"));
        }
        String code = digits(6);
        String ref = nextRef();
        add(from, -(amount + fee));
        record(ref, from, "ATM", amount, fee, 8, 2, "كود السحب " + code);
        send(u.getString("mobile"), "Your code: " + code + " to withdraw " + fmt(amount) + " " + symbol(from) + " at an ATM");
        return ok(m("تم طلب السحب، كود السحب: ", "Cash-out requested, withdrawal code: ") + code, code);
    }

    private JSONArray accountsAndHistory(JSONObject u, JSONObject q) throws Exception {
        String from = q.optString("fromDate");
        String to = q.optString("toDate");
        String serv = q.optString("serv_id");
        JSONArray rows = new JSONArray();
        JSONArray all = data.getJSONArray("history");
        for (int i = all.length() - 1; i >= 0 && (!from.isEmpty() || rows.length() < 20); i--) {
            JSONObject h = all.getJSONObject(i);
            String day = h.getString("date").substring(0, 10).replace("/", "");
            if (!h.getString("user").equals(u.getString("id"))
                    || (!serv.isEmpty() && !"0".equals(serv) && !serv.equals(String.valueOf(h.getInt("serv"))))
                    || (!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("TRANS_REFRENCE", h.getString("ref"));
            row.put("Account", h.getString("other"));
            row.put("TRANS_AMOUNT", h.getDouble("amount"));
            row.put("FEE_AMOUNT", h.getDouble("fee"));
            row.put("SERVICE_A_NAME", serviceName(h.getInt("serv")));
            row.put("TRANS_DATE", h.getString("date"));
            row.put("status", h.getInt("status"));
            row.put("TYPE", h.getInt("type"));
            row.put("TRA_NOTE", h.getString("note"));
            rows.put(row);
        }
        return arr(accountList(u, "accounts").toString(), rows);
    }

    private JSONArray balance(JSONObject u, JSONObject q) throws Exception {
        JSONObject a = own(u, q.optString("AccountNo"), true);
        if (a == null) {
            String msg = m("رقم الحساب غير صحيح", "Wrong account");
            JSONObject f = status("0", msg);
            f.put("MSG", msg);
            return arr(f);
        }
        JSONObject o = status("1", "");
        o.put("balance", fmt(a.getDouble("balance")) + " " + symbol(a));
        return arr(o);
    }

    private JSONArray bankTransfer(JSONObject u, JSONObject q) throws Exception {
        String pinErr = pinError(u, q);
        if (pinErr != null) {
            return fail(pinErr);
        }
        String type = q.optString("TRANS_TYPE");
        JSONObject wallet = own(u, q.optString("AccountNo"), false);
        JSONObject bank = find(u.getJSONArray("bankAccounts"), "accountNo", q.optString("BankAcc"));
        double amount = number(q, "Amount");
        if (wallet == null || bank == null || !("15".equals(type) || "18".equals(type))) {
            return fail(m("رقم الحساب غير صحيح", "Wrong account"));
        }
        if (!(amount > 0)) {
            return fail(m("المبلغ غير صحيح", "Wrong amount"));
        }
        JSONObject from = "15".equals(type) ? bank : wallet;
        JSONObject to = "15".equals(type) ? wallet : bank;
        double fee = feeOf(type, amount, 0);
        String err = moveError(from, to, amount, fee);
        if (err != null) {
            return fail(err);
        }
        String ref = move(from, to, amount, fee, Integer.parseInt(type), "");
        return ok(m("تم التحويل بنجاح", "Transferred"), ref);
    }

    /** Method 15: a merchant or agent executes a customer's QR once (customer, transRandom). */
    private JSONArray qrExecute(JSONObject u, JSONObject q) throws Exception {
        String pinErr = pinError(u, q);
        if (pinErr != null) {
            return fail(pinErr);
        }
        if (u.getString("posCode").isEmpty() || !u.getString("posCode").equals(q.optString("AccountTo"))) {
            return fail(m("رقم النقطة غير صحيحة", "Wrong point of sale"));
        }
        JSONObject customer = user(q.optString("usrEncode"));
        JSONObject from = customer == null ? null : own(customer, q.optString("AccountNo"), false);
        if (from == null) {
            return fail(m("حساب العميل غير صحيح", "Wrong customer account"));
        }
        if (!customer.getString("pin").equals(q.optString("ClntP"))) {
            return fail(m("الرقم السري للعميل غير صحيح", "Wrong customer PIN"));
        }
        String once = customer.getString("id") + ":" + q.optString("transRandom");
        if (usedQr.contains(once)) {
            return fail(m("لايسمح بتنفيذ نفس الحركة اكثر من مره", "This QR was already executed"));
        }
        try {
            Date created = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US).parse(q.optString("transCreated"));
            if (System.currentTimeMillis() - created.getTime() > settings.getLong("qrTimeLife") * 1000L) {
                return fail(m("انتهى الوقت المخصص للحركة", "The QR has expired"));
            }
        } catch (ParseException e) {
            // an unreadable creation time is left to the reader's own check
        }
        double amount = number(q, "Amount");
        if (!(amount > 0)) {
            return fail(m("المبلغ غير صحيح", "Wrong amount"));
        }
        JSONObject to = accountIn(u, "accounts", from.getInt("cur"));
        if (to == null) {
            return fail(m("لا يوجد لديك حساب بعملة العميل", "You have no account in the customer's currency"));
        }
        double fee = feeOf("6", amount, 0);
        String err = moveError(from, to, amount, fee);
        if (err != null) {
            return fail(err);
        }
        usedQr.add(once);
        String ref = move(from, to, amount, fee, 6, "QR");
        return ok(m("تمت عملية الشراء بنجاح", "Purchase done"), ref);
    }

    /** Method 17: an agent opens a wallet for a customer; reply is one object. */
    private JSONObject newWallet(JSONObject u, JSONObject q) throws Exception {
        JSONObject r = new JSONObject();
        r.put("status", "0");
        String name = q.optString("FIRSTNAME").trim();
        String mobile = q.optString("WALLT_MOBILE").trim();
        String pin = q.optString("PIN");
        if (!isAgent(u) || !"1".equals(u.getString("addNewWallt"))) {
            r.put("stMsg", m("لا تملك صلاحية فتح محفظة", "You may not open wallets"));
        } else if (name.length() < 10 || q.optString("Address").trim().isEmpty() || q.optString("IdNumber").trim().isEmpty()
                || find(data.getJSONArray("idTypes"), "ID_CODE", q.optString("IdType")) == null
                || find(data.getJSONArray("countries"), "CODE", q.optString("CNTRY_CODE")) == null) {
            r.put("stMsg", m("يجب ادخال كافة البيانات بشكل صحيح", "All fields are required"));
        } else if (!mobile.matches("\\d{9}") || ("967".equals(q.optString("CNTRY_CODE")) && !mobile.startsWith("7"))) {
            r.put("stMsg", m("رقم الموبايل غير صحيح", "Wrong mobile number"));
        } else if (user(mobile) != null || byMobile(mobile) != null) {
            r.put("stMsg", m("رقم الموبايل مسجل لمحفظة اخرى", "This mobile already has a wallet"));
        } else {
            JSONArray users = data.getJSONArray("users");
            long base = 1000000 + 100L * (users.length() + 1);
            JSONObject c = new JSONObject();
            c.put("id", mobile);
            c.put("name", name);
            c.put("userType", "0");
            c.put("password", digits(6));
            c.put("pin", pin.matches("\\d{4,6}") ? pin : digits(4));
            c.put("mobile", mobile);
            c.put("activationCode", digits(8));
            c.put("registered", false);
            c.put("devices", new JSONArray());
            c.put("uniqKey", "UQ-" + token(6));
            c.put("offKey", digits(16));
            c.put("offIv", digits(16));
            c.put("prKey", "PK-" + token(6));
            c.put("posCode", "");
            c.put("reqPriv", "1");
            c.put("addNewWallt", "0");
            JSONArray accounts = new JSONArray();
            for (int cur = 1; cur <= 2; cur++) {
                JSONObject a = new JSONObject();
                a.put("accountNo", String.valueOf(base + cur));
                a.put("cur", cur);
                a.put("balance", 0);
                a.put("status", "0");
                accounts.put(a);
            }
            c.put("accounts", accounts);
            c.put("bankAccounts", new JSONArray());
            users.put(c);
            send(mobile, "Your wallet " + (base + 1) + " is open. User: " + mobile + " Password: " + c.getString("password")
                    + " PIN: " + c.getString("pin") + ". Your code: " + c.getString("activationCode"));
            r.put("status", "1");
            r.put("stMsg", m("تم فتح المحفظة بنجاح، رقم المحفظة: ", "Wallet opened, number: ") + (base + 1));
        }
        return r;
    }

    // ------------------------------------------------------------------ password/PIN (12), requests (20, 21)

    private JSONArray changeSecret(JSONObject u, JSONObject q) throws Exception {
        String pinErr = pinError(u, q);
        if (pinErr != null) {
            return fail(pinErr);
        }
        boolean password = "1".equals(q.optString("type"));
        String field = password ? "password" : "pin";
        String fresh = q.optString("new");
        if (!u.getString(field).equals(q.optString("current"))) {
            return fail(password ? m("كلمة المرور الحالية غير صحيحة", "Wrong current password") : m("الرقم السري الحالي غير صحيح", "Wrong current PIN"));
        }
        String err = password ? passwordError(fresh, u.getString("password"))
                : fresh.matches("\\d{4,6}") && !fresh.equals(u.getString("pin")) ? null : m("الرقم السري الجديد يجب ان يكون من 4 الى 6 ارقام", "The new PIN must be 4 to 6 digits");
        if (err != null) {
            return fail(err);
        }
        u.put(field, fresh);
        return ok(password ? m("تم تغيير كلمة المرور", "Password changed") : m("تم تغيير الرقم السري", "PIN changed"), null);
    }

    private JSONArray bankRequest(JSONObject u, JSONObject q) throws Exception {
        String pinErr = pinError(u, q);
        if (pinErr != null) {
            return fail(pinErr);
        }
        if (!"1".equals(u.getString("reqPriv"))) {
            return fail(m("لا تملك صلاحية تقديم الطلبات", "You may not file requests"));
        }
        String type = q.optString("reqType");
        JSONObject account = own(u, q.optString("AccountNo"), true);
        double amount = number(q, "Amount");
        String name = q.optString("FIRSTNAME").trim();
        if (account == null) {
            return fail(m("رقم الحساب غير صحيح", "Wrong account"));
        }
        if (!type.matches("[1-5]") || !(amount > 0)
                || (type.matches("[123]") && name.isEmpty())
                || ("2".equals(type) && (q.optString("SWIFT").length() < 4 || q.optString("TOBANK").isEmpty()))
                || ("4".equals(type) && q.optString("remitCode").isEmpty())
                || ("5".equals(type) && ("0".equals(q.optString("toCurr")) || q.optString("exchType").isEmpty()))) {
            return fail(m("يجب ادخال كافة البيانات", "All fields are required"));
        }
        String code = nextRef();
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("user", u.getString("id"));
        r.put("account", account.getString("accountNo"));
        r.put("amount", amount);
        r.put("reqType", type);
        r.put("cur", q.optString("curr"));
        r.put("date", now());
        r.put("status", 0);
        r.put("statusDesc", m("قيد المراجعة", "Under review"));
        r.put("name", !name.isEmpty() ? name : "4".equals(type) ? q.optString("remitCode") : q.optString("exchType") + " " + q.optString("exchrate"));
        r.put("request", q);
        data.getJSONArray("requests").put(r);
        return ok(m("تم استلام طلبك، رقم الطلب: ", "Request received, number: ") + code, code);
    }

    private JSONArray myRequests(JSONObject u) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray all = data.getJSONArray("requests");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject r = all.getJSONObject(i);
            if (r.getString("user").equals(u.getString("id"))) {
                JSONObject row = new JSONObject();
                row.put("TRANS_CODE", r.getString("code"));
                row.put("FROM_ACCOUNT", r.getString("account"));
                row.put("TRANS_AMOUNT", r.getDouble("amount"));
                row.put("REQ_TYPE", r.getString("reqType"));
                row.put("TRANS_DATE", r.getString("date"));
                row.put("statusDesc", r.getString("statusDesc"));
                row.put("status", r.getInt("status"));
                row.put("BEN_NAME", r.getString("name"));
                rows.put(row);
            }
        }
        return rows;
    }

    // ------------------------------------------------------------------ lists the login hands out

    private JSONArray accountList(JSONObject u, String which) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray accounts = u.getJSONArray(which);
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            String no = a.getString("accountNo");
            JSONObject cur = currency(a.getInt("cur"));
            JSONObject o = new JSONObject();
            o.put("accountNo", no);
            o.put("accountNoM", no.substring(0, 3) + "**" + no.substring(no.length() - 2));
            o.put("accountId", no);
            o.put("cur_code", a.getInt("cur"));
            o.put("curSymbole", cur.getString("symbol"));
            o.put("accountNo_curCode", no + "-" + a.getInt("cur"));
            o.put("user_name", u.getString("name"));
            o.put("balance", a.getDouble("balance"));
            o.put("status", a.getString("status"));
            o.put("curDesc", cur.getString("desc"));
            list.put(o);
        }
        return list;
    }

    /** The services as parseServiceDetails reads them: SERV_CODE the code, QURY_BALNC the query flag, SERVDTL the units as JSON text. */
    private JSONArray serviceList() throws Exception {
        JSONArray list = new JSONArray();
        JSONArray services = data.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            JSONObject s = services.getJSONObject(i);
            JSONObject o = new JSONObject(s.toString());
            o.remove("code");
            o.remove("queryFlag");
            o.remove("units");
            o.put("SERV_CODE", s.getString("code"));
            o.put("QURY_BALNC", s.getString("queryFlag"));
            o.put("SERVDTL", s.getJSONArray("units").toString());
            list.put(o);
        }
        return list;
    }

    /** [COMPINF, BINF, contactUs, termsCond, servInfo, reg]. */
    private JSONArray infoLists() throws Exception {
        JSONObject info = data.getJSONObject("info");
        JSONArray servInfo = new JSONArray();
        JSONObject si = info.getJSONObject("servInfo");
        for (Iterator<String> it = si.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject entry = new JSONObject();
            entry.put(key, si.getJSONArray(key).toString());
            servInfo.put(entry);
        }
        return arr(info.getJSONArray("compInf"), info.getJSONArray("branches"), info.getJSONArray("contactUs"),
                info.getJSONArray("terms"), servInfo, data.getJSONArray("regions"));
    }

    private JSONArray posList() throws Exception {
        JSONArray list = new JSONArray();
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (!u.getString("posCode").isEmpty()) {
                JSONObject o = new JSONObject();
                o.put("POS_CODE", u.getString("posCode"));
                o.put("POS_NAME", u.getString("name"));
                list.put(o);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ lookups

    private JSONObject user(String id) throws Exception {
        return find(data.getJSONArray("users"), "id", id);
    }

    private JSONObject byMobile(String mobile) throws Exception {
        return find(data.getJSONArray("users"), "mobile", mobile);
    }

    private JSONObject owner(JSONObject account) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            for (String which : new String[]{"accounts", "bankAccounts"}) {
                JSONArray list = users.getJSONObject(i).getJSONArray(which);
                for (int j = 0; j < list.length(); j++) {
                    if (list.getJSONObject(j) == account) {
                        return users.getJSONObject(i);
                    }
                }
            }
        }
        return null;
    }

    /** One of u's wallet accounts (and bank accounts if withBank) named by "no", "no-anything" or "no_cur". */
    private JSONObject own(JSONObject u, String ref, boolean withBank) throws Exception {
        String no = ref.trim().split("[-_ ]")[0];
        JSONObject a = find(u.getJSONArray("accounts"), "accountNo", no);
        if (a == null && withBank) {
            a = find(u.getJSONArray("bankAccounts"), "accountNo", no);
        }
        return a;
    }

    /** The wallet named by an account number, or by a user's mobile or login id (then its account in cur). */
    private JSONObject wallet(String ref, int cur) throws Exception {
        String no = ref.trim().split("[-_ ]")[0];
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject a = find(users.getJSONObject(i).getJSONArray("accounts"), "accountNo", no);
            if (a != null) {
                return a;
            }
        }
        JSONObject u = byMobile(no);
        if (u == null) {
            u = user(no);
        }
        return u == null ? null : accountIn(u, "accounts", cur);
    }

    private JSONObject pointOfSale(String code, int cur) throws Exception {
        JSONObject u = code.trim().isEmpty() ? null : find(data.getJSONArray("users"), "posCode", code.trim());
        return u == null ? null : accountIn(u, "accounts", cur);
    }

    private JSONObject accountIn(JSONObject u, String which, int cur) throws Exception {
        return find(u.getJSONArray(which), "cur", String.valueOf(cur));
    }

    private JSONObject remittance(String code) throws Exception {
        return find(data.getJSONArray("remittances"), "code", code);
    }

    private JSONObject region(int code) throws Exception {
        return find(data.getJSONArray("regions"), "RCODE", String.valueOf(code));
    }

    private JSONObject currency(int code) throws Exception {
        return find(data.getJSONArray("currencies"), "code", String.valueOf(code));
    }

    private String symbol(JSONObject account) throws Exception {
        return currency(account.getInt("cur")).getString("symbol");
    }

    private String label(JSONObject account) throws Exception {
        JSONObject u = owner(account);
        return (u == null ? "" : u.getString("name") + " - ") + account.getString("accountNo");
    }

    private String serviceName(int serv) throws Exception {
        JSONObject s = find(data.getJSONArray("reportServices"), "SRVC_CODE", String.valueOf(serv));
        return s == null ? String.valueOf(serv) : s.getString("SERVICE_A_NAME");
    }

    private String remitStatus(int status) {
        return status == 0 ? m("لم تصرف", "Not paid") : status == 1 ? m("مصروفة", "Paid") : m("ملغاة", "Cancelled");
    }

    private static boolean isAgent(JSONObject u) throws JSONException {
        return "3".equals(u.getString("userType"));
    }

    // ------------------------------------------------------------------ checks, codes, records

    private String pinError(JSONObject u, JSONObject q) throws Exception {
        if (q.optString("userPIN").isEmpty()) {
            return m("يجب ادخال الرقم السري", "Enter your PIN");
        }
        return u.getString("pin").equals(q.optString("userPIN")) ? null : m("الرقم السري غير صحيح", "Wrong PIN");
    }

    private String passwordError(String fresh, String old) {
        if (fresh.length() < 6 || fresh.length() > 15 || fresh.matches(".*[ %()].*")) {
            return m("كلمة المرور يجب ان تكون من 6 الى 15 حرفا بدون مسافات او % ( )", "The password must be 6 to 15 characters without spaces, % ( )");
        }
        return fresh.equals(old) ? m("كلمة المرور الجديدة يجب ان تختلف عن الحالية", "The new password must differ from the old one") : null;
    }

    private void sendCode(String key, String mobile, String text) throws Exception {
        String code = digits(6);
        codes.put(key, new String[]{code, String.valueOf(System.currentTimeMillis() + settings.getLong("codeMinutes") * 60000L)});
        send(mobile, String.format(Locale.US, text, code));
    }

    /** True (and the code is used up) when given is the live code for key. */
    private boolean takeCode(String key, String given) {
        String[] c = codes.get(key);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis()) {
            codes.remove(key);
            return false;
        }
        if (!c[0].equals(given)) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private void send(String mobile, String text) {
        outbox.add(new String[]{mobile, text});
        System.out.println("[wallet-server SMS to " + mobile + "] " + text);
    }

    private void add(JSONObject account, double delta) throws Exception {
        account.put("balance", round(account.getDouble("balance") + delta));
    }

    private void record(String ref, JSONObject account, String other, double amount, double fee, int serv, int type, String note) throws Exception {
        JSONObject u = owner(account);
        if (u == null) {
            return;
        }
        JSONObject h = new JSONObject();
        h.put("ref", ref);
        h.put("user", u.getString("id"));
        h.put("account", account.getString("accountNo"));
        h.put("other", other);
        h.put("amount", amount);
        h.put("fee", fee);
        h.put("serv", serv);
        h.put("date", now());
        h.put("type", type);
        h.put("status", 1);
        h.put("note", note == null ? "" : note);
        data.getJSONArray("history").put(h);
        final Map<String, Object> n = new HashMap<>();
        n.put("wallet_account", u.getString("id"));
        n.put("label", (type == 2 ? "خصم " : "ايداع ") + fmt(amount) + " " + currency(account.getInt("cur")).getString("desc")
                + " - " + serviceName(serv) + (fee > 0 ? " (العمولة " + fmt(fee) + ")" : ""));
        n.put("accountNumber", account.getString("accountNo"));
        n.put("accountName", other);
        n.put("status", "0");
        final String key = String.valueOf(NOTIFICATION_KEYS.accumulateAndGet(System.currentTimeMillis(), (last, now) -> Math.max(now, last + 1)));
        // The bank's server writes to Firebase, which tells the app on its main thread.
        new Handler(Looper.getMainLooper()).post(() -> FirebaseDatabase.getInstance().getReference("Notification").child(key).setValue(n));
    }

    private String nextRef() {
        return String.valueOf(++seq);
    }

    // ------------------------------------------------------------------ small helpers

    private String m(String ar, String en) {
        return "2".equals(lang) ? en : ar;
    }

    private static JSONObject first(String body) throws JSONException {
        Object v = new JSONTokener(body).nextValue();
        if (v instanceof JSONArray) {
            return ((JSONArray) v).getJSONObject(0);
        }
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        }
        throw new JSONException("not a JSON object or array");
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (o.has(key) && String.valueOf(o.opt(key)).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray list, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.opt(i)).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.put(o);
        }
        return a;
    }

    private static JSONObject status(String status, String msg) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("stMsg", msg);
        return o;
    }

    private static JSONArray fail(String msg) throws JSONException {
        return arr(status("0", msg));
    }

    private static JSONObject okObject(String msg, String ref) throws JSONException {
        JSONObject o = status("1", msg);
        if (ref != null) {
            o.put("TRANS_REFRENCE", ref);
        }
        return o;
    }

    private static JSONArray ok(String msg, String ref) throws JSONException {
        return arr(okObject(msg, ref));
    }

    /** The number in q[key] (a number or a numeric string), or NaN. */
    private static double number(JSONObject q, String key) {
        try {
            return Double.parseDouble(q.optString(key).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.US, "%.2f", d);
    }

    private static Date date(String ddMMyyyy) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        f.setLenient(false);
        try {
            return f.parse(ddMMyyyy);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        b.append(1 + random.nextInt(9));
        while (b.length() < n) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
