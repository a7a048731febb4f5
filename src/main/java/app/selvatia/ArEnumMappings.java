/*
 * Builds switch lookup tables once, at class initialisation. Each array is sized to its enum's
 * constant count and maps an ordinal to a case label starting at 1. Ordinals left at 0 match no
 * case and fall to default. There is one table each for JalneTecState, IntEnums.values(3) and
 * ArCoreApk.Availability.
 */
package app.selvatia;

import app.jalnetec.display.JalneTecState;
import com.google.ar.core.ArCoreApk;
import app.ar.tools.IntEnums;

/**
 * Switch tables that map enum ordinals to case labels.
 */
public abstract class ArEnumMappings {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        // Indices are literal ordinals, so reordering JalneTecState constants changes which case
        // each state reaches.
        int[] stateMapping = new int[JalneTecState.values().length];
        // The literal indices require at least six JalneTecState constants. Fewer would throw
        // ArrayIndexOutOfBoundsException during class initialisation, and that exception is not
        // caught.
        try {
            stateMapping[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            stateMapping[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            stateMapping[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            stateMapping[3] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            stateMapping[4] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            stateMapping[5] = 6;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$0 = stateMapping;
        // Likewise, IntEnums.values(3) must yield at least three values.
        int[] intEnumMapping = new int[IntEnums.values(3).length];
        try {
            intEnumMapping[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            intEnumMapping[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            intEnumMapping[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$1 = intEnumMapping;
        int[] availabilityMapping = new int[ArCoreApk.Availability.values().length];
        // Availability entries are indexed by ordinal(), so they stay correct if the library
        // reorders its constants. The NoSuchFieldError catch lets the class load when a listed
        // constant is absent at runtime, and unlisted constants stay 0.
        try {
            availabilityMapping[ArCoreApk.Availability.SUPPORTED_INSTALLED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            availabilityMapping[ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            availabilityMapping[ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            availabilityMapping[ArCoreApk.Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            availabilityMapping[ArCoreApk.Availability.UNKNOWN_CHECKING.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$2 = availabilityMapping;
    }
}
