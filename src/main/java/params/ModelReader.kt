package params

import java.io.InputStream

/** Binds a model, and reads values one by one from a stream; read answers whether to go on. */
interface ModelReader<T> {
    fun bindModel(model: T)

    fun read(inputStream: InputStream, value: Int): Boolean
}
