/*
 * Serialises an object to JSON with the given TypeAdapter and wraps the bytes in an OkHttp
 * RequestBody typed as UTF-8 JSON. Each convert call makes its own okio Buffer, writes into it
 * through a SwitchableOutputStream and an OutputStreamWriter, then reads the whole contents out,
 * so calls share no output state.
 */
package app.json;

import app.core.SwitchableOutputStream;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.ByteString;

import restclient.Converter;

/** Converts a Java object to an HTTP request body. */
@SuppressWarnings("ALL")
public final class GsonRequestBodyConverter implements Converter {
    /**
     * Content type attached to every body; its charset matches the UTF_8 used by the writer.
     */
    public static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public final Gson gson;
    public final TypeAdapter adapter;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override public final Object convert(Object value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(new SwitchableOutputStream(buffer, 1), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JsonWriter also closes the writer beneath it, which flushes the characters
        // the OutputStreamWriter holds into the buffer; reading the buffer before this could miss
        // output.
        jsonWriter.close();
        // readByteString drains the buffer into an immutable ByteString, which the returned body
        // holds.
        ByteString content = buffer.readByteString();
        return RequestBody.create(MEDIA_TYPE, content);
    }
}
