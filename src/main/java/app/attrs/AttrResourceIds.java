package app.attrs;

/**
 * These arrays hold attribute resource ids; being public static final arrays, their elements can
 * still be changed, so callers must only read them.
 */
public abstract class AttrResourceIds {
    public static final int[] PRIMARY_ATTRS = { 2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968798, 2130969021,
            2130969332, 2130969337, 2130969389, 2130969464, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522,
            2130969523, 2130969524, 2130969536, 2130969665, 2130969901 };
    public static final int[] BADGE_ATTRS = { 2130969731 };
    public static final int[] DIVIDER_ATTRS = { 2130969192 };
    public static final int[] TOOLBAR_ATTRS = { 2130968614, 2130969179, 2130969185, 2130969188, 2130969189 };
    public static final int[] COMMON_ATTRS = { 16843017, 2130968651, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933,
            2130969117, 2130969589, 2130969590, 2130969591, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596,
            2130969597 };
}
