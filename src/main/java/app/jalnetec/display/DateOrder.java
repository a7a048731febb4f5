/*
 * Three day-month-year orderings, each with an int code and the locales it is tied to, plus a
 * static Y_2 instance built with 2.
 */
package app.jalnetec.display;

import androidx.fragment.app.Y_2;

import java.util.Locale;

public enum DateOrder {
    MDY(0, Locale.US),
    YMD(1, Locale.JAPAN, Locale.CHINA, Locale.TAIWAN, Locale.KOREA),
    /**
     * This array has length 1 and its only element is null, unlike the other constants' arrays of
     * real locales.
     */
    DMY(2, new Locale[]{null})
    ;

    public static final Y_2 HELPER = new Y_2(2);

    public final int value;
    public final Locale[] locales;

    public int getCode() {
        return value;
    }

    private DateOrder(int value, Locale... locales) {
        this.value = value;
        this.locales = locales;
    }
}
