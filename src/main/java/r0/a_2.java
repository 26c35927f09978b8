package r0;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.Reader;

/**
 * A JSON reader whose leniency is the field b, applied when it reads.
 */
public final class a_2 extends JsonReader {
    public boolean b;

    public a_2(Reader in) {
        super(in);
    }

    /** Peeks at the next token and gives its ordinal + 1, so 10 is the end of the document. */
    @SuppressWarnings("deprecation")
    public int R() throws IOException {
        setLenient(b);
        try {
            return peek().ordinal() + 1;
        } catch (MalformedJsonException e) {
            throw new c_2(e.getMessage());
        }
    }
}
