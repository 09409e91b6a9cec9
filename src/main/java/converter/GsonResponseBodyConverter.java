/*
 * Turns a response body into an object by reading it fully as text, logging that text at debug
 * level and parsing it with the type's Gson adapter.
 */
package converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import app.util.FileLogger;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // A null body becomes an IOException with no message.
        if (value == null) throw new IOException();
        String json = value.string();
        FileLogger.logDebug(String.format("返回[%s]", json));
        return adapter.fromJson(json);
    }
}
