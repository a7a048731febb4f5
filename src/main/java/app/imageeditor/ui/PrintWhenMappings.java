package app.imageeditor.ui;

import app.ar.QrPosition;
import app.jalnetec.display.PrintContentType;

/**
 * Ordinal-to-case tables of the print-success analytics. Table 3 maps the AR content type
 * (1 3D model, 2 background filter, 3 doodle, 4 text, 5 bubble, 6 sketch); table 4 maps the QR
 * position (1 top left, 2 top right, 3 bottom right, 4 bottom left, 5 centre). Ordinals not
 * listed stay 0.
 */
public abstract class PrintWhenMappings {
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;

    static {
        int[] is3 = new int[PrintContentType.values().length];
        is3[PrintContentType.MODEL_3D.ordinal()] = 1;
        is3[PrintContentType.BACKGROUND_FILTER.ordinal()] = 2;
        is3[PrintContentType.DOODLE.ordinal()] = 3;
        is3[PrintContentType.TEXT.ordinal()] = 4;
        is3[PrintContentType.BUBBLE.ordinal()] = 5;
        is3[PrintContentType.SKETCH.ordinal()] = 6;
        $EnumSwitchMapping$3 = is3;
        int[] is4 = new int[QrPosition.values().length];
        String[] names = {"TOP_LEFT", "TOP_RIGHT", "BOTTOM_RIGHT", "BOTTOM_LEFT", "CENTER"};
        for (int i = 0; i < names.length; i++) {
            try {
                is4[QrPosition.valueOf(names[i]).ordinal()] = i + 1;
            } catch (IllegalArgumentException e) {
            }
        }
        $EnumSwitchMapping$4 = is4;
    }
}
