// Stand-in for the billing service the purchase overlays would buy through (not available): it
// always answers unpaid. Only a test can change the answer, with setAnswer.
package billing;

public final class Billing {
    private static boolean paid;

    private Billing() {
    }

    /**
     * Asks to buy item and returns whether it was paid for. Outside a test this is always false.
     */
    public static boolean buy(String item) {
        return paid;
    }

    /**
     * For tests only: the answer buy gives from now on.
     */
    public static void setAnswer(boolean value) {
        paid = value;
    }
}
