package restclient

import java.lang.reflect.Type

/** Makes the converters an [ApiRetrofit] uses for bodies; null means this factory can't handle the type. */
abstract class ConverterFactory {
    open fun requestConverter(type: Type): Converter? = null

    open fun responseConverter(type: Type, annotations: Array<Annotation>, retrofit: ApiRetrofit): Converter? = null
}
