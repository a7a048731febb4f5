package app.codec

/** The set of codecs a SortComparator ranks entries for. */
class CodecRegistry
