/*
 * Pulls resultStatus out of the SDK's semicolon-separated key={value} string and ignores every
 * other key. resultStatus stays null when the input is null, empty or lacks that key, and if the
 * key repeats, the last one wins.
 */
package ali;

/**
 * The result string the Alipay SDK returns, e.g. resultStatus={9000};result={...};memo={...}.
 * resultStatus 9000 means paid, 8000 still being confirmed.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null || rawResult.length() == 0) {
            return;
        }
        for (String part : rawResult.split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            if (part.substring(0, eq).trim().equals("resultStatus")) {
                resultStatus = strip(part.substring(eq + 1).trim());
            }
        }
    }

    private static String strip(String value) {
        // Only a value with braces at both ends loses them, so "{9000}" gives "9000" while "9000"
        // and "{9000" stay as they are.
        if (value.length() >= 2 && value.startsWith("{") && value.endsWith("}")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
