/*
 * Static conversions from text to numbers that return zero instead of throwing, plus
 * number-to-text and locale currency formatting.
 */
package com.allevel.stopcigarette;

import java.text.NumberFormat;
import java.util.Locale;

public class Helpers {

    /* Number formatting */
    public static int StringToInteger(String s, int maxLength) {
        int number = 0;
        int length = s.length();
        // Empty text, or text longer than maxLength, gives 0 without parsing; for example
        // ("12345", 4) returns 0.
        if ( (length != 0) && (length <= maxLength))
            number = StringToInteger(s);
        return number;
    }

    public static int StringToInteger(String s) {
        int number = 0;
        try {
            // Unparseable input yields 0, which cannot be told apart from a real zero.
            number = Integer.parseInt(s);
        } catch(NumberFormatException e) {
        }
        return number;
    }

    public static Float StringToFloat(CharSequence s,int maxLength) {
        Float number = 0f;
        int length = s.length();
        // Same length check as the integer version, applied to any CharSequence.
        if ( (length != 0) && (length <= maxLength))
            number = StringToFloat(s);
        return number;
    }

    public static Float StringToFloat(CharSequence s) {
        Float number = 0f;
        try {
            number = Float.parseFloat(s.toString());
        } catch(NumberFormatException e) {
        }
        return number;
    }

    public static String FloatToString(float f) {
        return String.valueOf(f);
    }

    public static String IntToString(int i) {
        return String.valueOf(i);
    }


    public static String MoneyToString(float amount) {
        // Uses the current default locale, which updateLanguage may have changed through
        // Locale.setDefault.
        NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.getDefault());
        return currency.format(amount);
    }

}
