package operator;

/**
 * Stand-in for the operator's payment service, which is outside this program and is not
 * rebuilt here. It answers unpaid; only a test's own call sets paid.
 */
public final class Billing {
    public static boolean paid;

    public static boolean charge(String item) {
        return paid;
    }
}
