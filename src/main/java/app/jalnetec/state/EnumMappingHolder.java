/*
 * Builds two lookup tables once, at class load, that turn WeldevikError and PrinterStatus ordinals
 * into consecutive case numbers starting at 1. Switch code elsewhere reads a table by an enum's
 * ordinal and branches on the number stored there. Each slot is written by a fixed literal index,
 * so the tables never change after initialization.
 */
package app.jalnetec.state;

import app.bluetooth.PrinterStatus;
import app.weldevik.WeldevikError;

/**
 * Lookup tables that map enum ordinals to the case numbers used by switch statements.
 */
public abstract class EnumMappingHolder {
    /**
     * Indexed by WeldevikError ordinal. Ordinals 0 and 17 are never written and stay 0, which no
     * case number uses.
     */
    public static final int[] $EnumSwitchMapping$0;
    /**
     * Indexed by PrinterStatus ordinal. Ordinals 1 through 10 are all mapped, and ordinal 0 stays
     * 0.
     */
    public static final int[] $EnumSwitchMapping$1;

    static {
        // The indices below require WeldevikError to have at least 31 constants; ordinal 0 is never
        // mapped.
        int[] statusMapping = new int[WeldevikError.values().length];
        try {
            // Ordinals 1 to 11 map to the same case number; for example, ordinal 5 gives case 5.
            statusMapping[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[5] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[6] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[7] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[8] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[9] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[10] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[11] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            // Ordinals 13 and 12 swap here: ordinal 13 becomes case 12 and ordinal 12 becomes case
            // 13.
            statusMapping[13] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[12] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[14] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[15] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[16] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            // Ordinal 17 is skipped, so from here each case is one below its ordinal: ordinal 18
            // gives case 17 and ordinal 30 gives case 29.
            statusMapping[18] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[19] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[20] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[21] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[22] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[23] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[24] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[25] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[26] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[27] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[28] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[29] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            statusMapping[30] = 29;
        } catch (NoSuchFieldError e) {}
        // The table is stored only after every slot is written, so readers see the finished
        // mapping once class initialization completes.
        $EnumSwitchMapping$0 = statusMapping;
        // The indices below require PrinterStatus to have at least 11 constants; ordinal 0 is never
        // mapped.
        int[] eventMapping = new int[PrinterStatus.values().length];
        try {
            // Ordinal 2 takes case 1 and ordinal 1 takes case 3, so case order differs from
            // ordinal order.
            eventMapping[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            eventMapping[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            eventMapping[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            eventMapping[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            eventMapping[5] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            eventMapping[6] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            eventMapping[7] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            eventMapping[8] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // Ordinals 10 and 9 swap, giving cases 9 and 10.
            eventMapping[10] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            eventMapping[9] = 10;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = eventMapping;
    }
}
