package app.vision

import java.util.Locale

/** Languages written in Devanagari, which get ML Kit's Devanagari text recognizer. */
enum class TemplateItem(val locale: Locale) {
    HINDI(Locale("hi")),
    MARATHI(Locale("mr")),
    NEPALI(Locale("ne")),
    SANSKRIT(Locale("sa")),
}
