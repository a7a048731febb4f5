/*
 * Groups a sticker type, its emoji or icon strings, and two optional parts paths.
 */
package app.midenia

data class StickerCollection(val type: String, val emojiOrIconList:  ArrayList<String>, val editPartsPath: String?, val printPartsPath: String?)
