package converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import fg.ad_2;
import fg.x_2;

import java.io.IOException;
import java.nio.charset.Charset;

import retrofit2.Converter;

final class GsonRequestBodyConverter<T> implements Converter<T, ad_2> {
    private static final x_2 MEDIA_TYPE = x_2.a("application/json; charset=UTF-8");
    private static final Charset CHARSET = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public ad_2 convert(T value) throws IOException {
        return ad_2.create(MEDIA_TYPE, gson.toJson(value).getBytes(CHARSET));
    }
}
