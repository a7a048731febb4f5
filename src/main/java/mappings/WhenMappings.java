package mappings;

import enums.EnumSupport;

public abstract class WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Maps each enum ordinal to its branch number in a when expression.
        int[] mapping = new int[EnumSupport.values(8).length];
        mapping[0] = 1;
        mapping[1] = 2;
        // Ordinal 6 maps to branch 3, so branch numbers do not follow ordinal order.
        mapping[6] = 3;
        mapping[2] = 4;
        mapping[3] = 5;
        mapping[4] = 6;
        mapping[5] = 7;
        mapping[7] = 8;
        $EnumSwitchMapping$0 = mapping;
    }
}
