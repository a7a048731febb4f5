/*
 * Turns calls on an annotated interface into OkHttp requests. create wraps the interface in a
 * dynamic proxy, and call reads the method's verb annotation and each parameter's annotation to
 * build the request, then executes it. The response body is converted by the first factory that
 * offers a converter for the type that resultType extracts.
 */
package restclient

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import kotlin.coroutines.Continuation

/**
 * Implements an annotated API interface over OkHttp. Each call runs synchronously on the calling
 * thread (callers use an IO dispatcher) and returns an [ApiResult]; a suspend method returns it
 * without suspending. I/O failures are thrown to the caller.
 */
class ApiRetrofit(val baseUrl: HttpUrl, val client: OkHttpClient, val converterFactories: List<ConverterFactory>) {

    /**
     * Methods declared by Any, such as toString, equals and hashCode, run on this ApiRetrofit
     * instead of becoming requests.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T =
        Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            if (method.declaringClass == Any::class.java) method.invoke(this, *(args ?: emptyArray()))
            else call(method, args ?: emptyArray())
        } as T

    private fun call(method: Method, args: Array<Any?>): ApiResult<Any?> {
        // Only the first annotation found, checked in the order GET, POST, PUT, DELETE, counts; a
        // method with none throws IllegalArgumentException.
        val (verb, path) = method.getAnnotation(GET::class.java)?.let { "GET" to it.value }
            ?: method.getAnnotation(POST::class.java)?.let { "POST" to it.value }
            ?: method.getAnnotation(PUT::class.java)?.let { "PUT" to it.value }
            ?: method.getAnnotation(DELETE::class.java)?.let { "DELETE" to it.value }
            ?: throw IllegalArgumentException("No HTTP method on $method")
        var relative = path
        val queries = ArrayList<Pair<String, String>>()
        val request = Request.Builder()
        var body: RequestBody? = null
        // A suspend method's trailing Continuation has no annotations, so it adds nothing. A null
        // Path value becomes the text "null", and Url replaces the whole relative path, including
        // earlier Path replacements. A Body value that is not a RequestBody goes to the first
        // factory with a request converter; with none, firstNotNullOf throws
        // NoSuchElementException.
        method.parameterAnnotations.forEachIndexed { i, annotations ->
            val value = args[i]
            for (a in annotations) when (a) {
                is Header -> if (value != null) request.header(a.value, value.toString())
                is Path -> relative = relative.replace("{${a.value}}", value.toString())
                is Query -> if (value != null) queries.add(a.value to value.toString())
                is Url -> relative = value.toString()
                is Body -> body = value as? RequestBody
                    ?: converterFactories.firstNotNullOf { it.requestConverter(method.genericParameterTypes[i]) }
                        .convert(value) as RequestBody
            }
        }
        val url = baseUrl.resolve(relative)!!.newBuilder()
        queries.forEach { url.addQueryParameter(it.first, it.second) }
        // OkHttp refuses POST and PUT without a body, so an empty one is sent; GET and DELETE keep
        // a null body.
        if (body == null && (verb == "POST" || verb == "PUT")) body = ByteArray(0).toRequestBody()
        request.url(url.build()).method(verb, body)
        // Blocks the calling thread; an IOException reaches the caller unchanged.
        val response = client.newCall(request.build()).execute()
        response.use {
            val type = resultType(method)
            val raw = it.body
            // A ResponseBody result is copied into memory, because the original closes with the
            // response when use ends.
            val value = if (!it.isSuccessful || raw == null || type == Unit::class.java) null
            else if (type == ResponseBody::class.java) raw.bytes().toResponseBody(raw.contentType())
            else converterFactories.firstNotNullOf { f -> f.responseConverter(type, method.annotations, this) }.convert(raw)
            return ApiResult(it, value)
        }
    }

    /** T of ApiResult<T>, read from the continuation of a suspend method or from the return type. */
    private fun resultType(method: Method): Type {
        // A suspend method's result type sits in its Continuation parameter, whose type argument
        // is a wildcard like "? super ApiResult<X>".
        val last = method.genericParameterTypes.lastOrNull()
        var type: Type = if (last is ParameterizedType && last.rawType == Continuation::class.java) {
            last.actualTypeArguments[0]
        } else {
            method.genericReturnType
        }
        if (type is WildcardType) type = type.lowerBounds.firstOrNull() ?: type.upperBounds[0]
        // For ApiResult<List<Item>> this gives List<Item>. A return type that is not parameterized
        // makes the cast throw ClassCastException.
        return (type as ParameterizedType).actualTypeArguments[0].let {
            if (it is WildcardType) it.upperBounds[0] else it
        }
    }
}
