/*
 * Writes error and info messages to the Android log under a fixed tag prefix, masking the message
 * first if asked. Each public method skips null or empty messages, builds the tag through tag()
 * and builds the text through formatMessage, which calls mask only when asked to.
 */
package logging;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

public class LogHelper {

    /**
     * Applied to one character at a time. Because every part is optional, a character matches when
     * it is a digit, an ASCII letter or in the pattern's Unicode range.
     */
    private static final Pattern maskPattern = Pattern.compile("[0-9]*[a-zA-Z]*[\u4E00-\u9FA5]*");

    // Replaces every second character matched by maskPattern with '*'; a single character is fully masked.
    private static String mask(String sequence) {
        String maskedSequence;

        if (TextUtils.isEmpty(sequence)) {
            maskedSequence = sequence;
        } else if (1 == sequence.length()) {
            // Even a character the pattern would not match is replaced here, so "-" alone becomes
            // "*".
            maskedSequence = String.valueOf('*');
        } else {
            // Counts matching characters from 1 and masks those at even counts. So "ab-cd" becomes
            // "a*-c*": the hyphen does not match and does not advance the count.
            int sequentialDigitStartNumber = 1;
            StringBuilder builder = new StringBuilder(sequence.length());

            for (int i = 0; i < sequence.length(); i++) {
                char ch = sequence.charAt(i);

                if (LogHelper.maskPattern.matcher(String.valueOf(ch)).matches()) {
                    if (sequentialDigitStartNumber % 2 == 0) {
                        ch = '*';
                    }
                    sequentialDigitStartNumber++;
                }

                builder.append(ch);
            }

            maskedSequence = builder.toString();
        }

        return maskedSequence;
    }

    private static String formatMessage(String message, boolean mask) {
        StringBuilder builder = new StringBuilder(512);

        if (!TextUtils.isEmpty(message)) {
            if (mask) {
                builder.append(LogHelper.mask(message));
            } else {
                builder.append(message);
            }
        }

        return builder.toString();
    }

    public static void logError(String logTag, String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.e(LogHelper.tag(logTag), LogHelper.formatMessage(message, false));
        }
    }

    public static void logErrorMasked(String logTag, String message, boolean mask) {
        if (!TextUtils.isEmpty(message)) {
            Log.e(LogHelper.tag(logTag), LogHelper.formatMessage(message, mask));
        }
    }

    private static String tag(String logTag) {
        return "SecurityComp10105310: " + logTag;
    }

    public static void logInfo(String logTag, String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.i(LogHelper.tag(logTag), LogHelper.formatMessage(message, false));
        }
    }
}
