package anniversarylist

/** The headers the anniversary list groups its items under; the label is the header's text. */
enum class AnniversaryGroup(val label: String) {
    TODAY("Today"),
    THIS_WEEK("This week"),
    THIS_MONTH("This month"),
    IN_THE_FUTURE("In the future")
}
