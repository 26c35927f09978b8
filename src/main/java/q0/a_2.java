package q0;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A type token: b is the full generic type that JSON is read as.
 */
public class a_2<T> {
    public final Type b;

    /** Takes T from the subclass's generic superclass, as in class X extends a_2<List<String>> {}. */
    protected a_2() {
        b = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public a_2(Type type) {
        b = type;
    }
}
