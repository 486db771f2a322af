package backend;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fair API of the backend stand-in (/NAME.php): answers {"status": "1"|"0", "msg": ...}.
 * A registration gets a code by SMS (signup), an order once it sends that code back
 * (getpaymentid), and once paid, online or at the desk, a payment (submitpayment) whose id is the
 * visitor's entry QR code, accepted once at the gate (scan_qrcode).
 */
final class FairApi {

    private FairApi() {
    }

    static JSONObject answer(Store store, String name, Map<String, String> p) throws JSONException, IOException {
        switch (name) {
            case "getevent":
                return ok(store.seed.getJSONArray("fair_events"));
            case "signup":
                return signup(store, p);
            case "getpaymentid":
                return order(store, p);
            case "submitpayment":
                return payment(store, p);
            case "verifyPayment_order":
                return verify(store, get(p, "ORDERID"));
            case "getqrcode":
                return registrations(store, get(p, "user_id"), get(p, "mobile"));
            case "scan_qrcode":
                return scan(store, get(p, "payment_id"));
            default:
                return refuse("Unknown request " + name);
        }
    }

    private static JSONObject ok(Object msg) throws JSONException {
        return new JSONObject().put("status", "1").put("msg", msg);
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("status", "0").put("msg", msg);
    }

    private static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static JSONObject fairEvent(Store store, String id) throws JSONException {
        JSONArray events = store.seed.getJSONArray("fair_events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("id").equals(id)) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject signup(Store store, Map<String, String> p) throws JSONException, IOException {
        String mobile = get(p, "mobile");
        if (get(p, "name").isEmpty() || !mobile.matches("[0-9]{10}") || get(p, "city").isEmpty()) {
            return refuse("Name, a 10 digit mobile number and city are needed");
        }
        String code = store.code(4);
        store.codes.put("fair:" + mobile, code);
        store.sms(mobile, "Your fair registration code is " + code);
        return ok("Code sent");
    }

    private static JSONObject order(Store store, Map<String, String> p) throws JSONException {
        if (!get(p, "otp").equals(store.codes.get("fair:" + get(p, "mobile")))) {
            return refuse("Wrong code");
        }
        JSONObject event = fairEvent(store, get(p, "event_id"));
        if (event == null) {
            return refuse("Please choose an event");
        }
        String orderId = "ORD" + store.newId();
        JSONObject order = new JSONObject().put("ORDER_ID", orderId).put("MID", "CGPTIA00001")
                .put("CUST_ID", "CUST" + get(p, "mobile")).put("TXN_AMOUNT", event.getString("amount"));
        store.orders.put(orderId, new JSONObject(order.toString()).put("paid", false));
        return ok(order);
    }

    /**
     * Records a payment: an online one names its order and the gateway's transaction ids; a desk
     * payment (no payment_id) gets its id here.
     */
    private static JSONObject payment(Store store, Map<String, String> p) throws JSONException {
        JSONObject event = fairEvent(store, get(p, "event_id"));
        if (event == null) {
            return refuse("Please choose an event");
        }
        if (!get(p, "mobile").matches("[0-9]{10}")) {
            return refuse("A 10 digit mobile number is needed");
        }
        String paymentId = get(p, "payment_id");
        if (paymentId.isEmpty()) {
            paymentId = "DESK" + store.newId();
        } else {
            JSONObject order = store.orders.get(get(p, "order_id"));
            if (order == null) {
                return refuse("Order not found");
            }
            order.put("paid", true).put("TXNID", paymentId).put("BANKTXNID", get(p, "bank_txn_id"));
        }
        store.registrations.add(new JSONObject().put("payment_id", paymentId).put("event_name", event.getString("title"))
                .put("mobile", get(p, "mobile")).put("name", get(p, "name")).put("user_id", get(p, "user_id"))
                .put("amount", event.getString("amount")).put("scan_done", "0").put("scan_time", ""));
        return ok("Payment recorded").put("payment_id", paymentId);
    }

    private static JSONObject verify(Store store, String orderId) throws JSONException {
        JSONObject order = store.orders.get(orderId);
        if (order == null || !order.getBoolean("paid")) {
            return refuse("Payment not found");
        }
        return ok(new JSONObject().put("ORDERID", orderId).put("STATUS", "TXN_SUCCESS")
                .put("TXNID", order.getString("TXNID")).put("BANKTXNID", order.getString("BANKTXNID")));
    }

    private static JSONObject registrations(Store store, String userId, String mobile) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject registration : store.registrations) {
            if ((!userId.isEmpty() && registration.getString("user_id").equals(userId))
                    || (!mobile.isEmpty() && registration.getString("mobile").equals(mobile))) {
                JSONObject row = new JSONObject(registration.toString());
                row.remove("user_id");
                row.remove("name");
                list.put(row);
            }
        }
        return ok(list);
    }

    private static JSONObject scan(Store store, String paymentId) throws JSONException {
        for (JSONObject registration : store.registrations) {
            if (registration.getString("payment_id").equals(paymentId)) {
                if (registration.getString("scan_done").equals("1")) {
                    return refuse("Already scanned at " + registration.getString("scan_time"));
                }
                registration.put("scan_done", "1").put("scan_time", Store.now());
                return ok("Approved");
            }
        }
        return refuse("Unknown QR code");
    }
}
