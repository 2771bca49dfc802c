/*
 * Formats amounts for invoice records: two decimals, half-up, a dot as separator.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AmountFormatter {

    public static String format(Number amount) {
        if (amount == null) {
            return "0.00";
        }
        return new BigDecimal(amount.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
