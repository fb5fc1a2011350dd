/*
 * Supplies the fixed premium product id that BillingManager loads details for.
 */
package app.common.billing;

/** The product ids sold in the store. */
public final class Skus {
    public static String premium() {
        return "premium";
    }
}
