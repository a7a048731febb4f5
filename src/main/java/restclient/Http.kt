package restclient

/** The HTTP method and relative path of an API method. */
@Target(AnnotationTarget.FUNCTION)
annotation class GET(val value: String = "")

@Target(AnnotationTarget.FUNCTION)
annotation class POST(val value: String = "")

@Target(AnnotationTarget.FUNCTION)
annotation class PUT(val value: String = "")

@Target(AnnotationTarget.FUNCTION)
annotation class DELETE(val value: String = "")

/** Parameters: a header (skipped when null), a {path} segment, a query value, the body, or the whole URL. */
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Header(val value: String)

@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Path(val value: String)

@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Query(val value: String)

@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Body

@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Url
