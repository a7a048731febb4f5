package app.rpc

/** Marshals one message type with the parser of its prototype. */
interface ParserSource
