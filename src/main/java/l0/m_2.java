package l0;

/**
 * JSON that could not be read as the expected type.
 */
public final class m_2 extends RuntimeException {
    public m_2(String message) {
        super(message);
    }

    public m_2(Throwable cause) {
        super(cause);
    }
}
