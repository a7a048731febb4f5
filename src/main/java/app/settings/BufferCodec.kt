package app.settings

/** Codec working on in-memory buffers; SortComparator ranks it first. */
class BufferCodec
