/*
 * Turns a value into a JSON request body by serializing it with Gson and encoding the text as
 * UTF-8, labelled application/json with that charset.
 */
package converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.IOException;
import java.nio.charset.Charset;

import retrofit2.Converter;

final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset CHARSET = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // Encoding with CHARSET keeps the bytes consistent with the charset declared in
        // MEDIA_TYPE.
        return RequestBody.create(MEDIA_TYPE, gson.toJson(value).getBytes(CHARSET));
    }
}
