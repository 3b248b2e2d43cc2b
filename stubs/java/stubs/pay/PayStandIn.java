// Stand-in for the WeChat Pay / Alipay payment SDKs (a billing service): answers unpaid unless a
// test called setPaid(true).
package stubs.pay;

public class PayStandIn {
    private static boolean paid;

    public static boolean pay(String payWay, String orderId, int price) {
        return paid;
    }

    public static void setPaid(boolean paid) {
        PayStandIn.paid = paid;
    }
}
