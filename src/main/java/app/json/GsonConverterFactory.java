/*
 * Supplies the rest client with Gson-backed converters: for each requested type it fetches Gson's
 * TypeAdapter, then wraps it in a GsonRequestBodyConverter for request bodies or in an
 * ActionDispatcher for responses. The one Gson instance passed in is shared by every converter it
 * creates, so its settings govern both directions.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.dispatch.ActionDispatcher;

import restclient.ApiRetrofit;
import restclient.ConverterFactory;
import restclient.Converter;

/**
 * A {@link ConverterFactory} which uses Gson for JSON.
 */
public final class GsonConverterFactory extends ConverterFactory {

    public final Gson gson;

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override public final Converter requestConverter(Type type) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter(gson, adapter);
    }

    @Override public final Converter responseConverter(Type type, Annotation[] annotations, ApiRetrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // Neither the annotations nor the retrofit instance are consulted; the type alone chooses
        // the adapter.
        return new ActionDispatcher(gson, 27, adapter, false);
    }

}
