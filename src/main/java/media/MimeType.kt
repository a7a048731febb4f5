package media

/** A media type such as "image/jpeg". */
class MimeType(val value: String)
