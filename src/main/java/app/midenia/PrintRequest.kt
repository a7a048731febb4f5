package app.midenia

/**
 * Kinds of item the icon collection hands out; [index] is the tab and the "intent_data_icon_type"
 * the editor receives.
 */
enum class PrintRequest(val index: Int) {
    EMOJI(0),
    STICKER_PACK_1(1),
    STICKER_PACK_2(2),
    STICKER_PACK_3(3),
    FONTGENIC(4)
}
