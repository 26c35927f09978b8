package l0;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

/**
 * JSON writing and reading, handed on to Gson.
 */
public final class h_2 {
    public final Gson gson = new Gson();

    /** The object as JSON text. */
    public String e(Object object) {
        return gson.toJson(object);
    }

    /** A reader of the token's type. */
    @SuppressWarnings("unchecked")
    public <T> Reader<T> b(q0.a_2<T> token) {
        return new Reader<>((TypeAdapter<T>) gson.getAdapter(TypeToken.get(token.b)));
    }

    public static final class Reader<T> {
        public final TypeAdapter<T> adapter;

        public Reader(TypeAdapter<T> adapter) {
            this.adapter = adapter;
        }

        /** Reads one value, with the reader's leniency. */
        @SuppressWarnings("deprecation")
        public T a(r0.a_2 reader) throws IOException {
            reader.setLenient(reader.b);
            return adapter.read(reader);
        }
    }
}
