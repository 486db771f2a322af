package payment.gateway;

import android.os.Bundle;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the payment gateway's SDK, a billing service that can't be had here. It answers
 * every transaction as not paid. Only a test may switch it to paid, through setPaidForTesting;
 * the app never calls that.
 */
public final class PaymentGateway {

    public interface Callback {
        /**
         * STATUS is "TXN_SUCCESS" with TXNID and BANKTXNID, or "TXN_FAILURE" with RESPMSG; ORDERID
         * and MID echo the order.
         */
        void onTransactionResponse(Bundle response);
    }

    private static boolean paid = false;

    private PaymentGateway() {
    }

    public static void setPaidForTesting(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * order holds the gateway's fields: MID, ORDER_ID, CUST_ID, TXN_AMOUNT.
     */
    public static void startTransaction(Map<String, String> order, Callback callback) {
        Bundle response = new Bundle();
        response.putString("ORDERID", order.get("ORDER_ID"));
        response.putString("MID", order.get("MID"));
        response.putString("TXNAMOUNT", order.get("TXN_AMOUNT"));
        if (paid) {
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("TXNID", "TXN" + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            response.putString("BANKTXNID", "BANK" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        } else {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPMSG", "Payment not completed");
        }
        callback.onTransactionResponse(response);
    }
}
