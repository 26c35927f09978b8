/*
 * One process-wide map from package name to the server's latest refusal: record overwrites any
 * previous entry, and contains says whether another request may be made. ConcurrentHashMap lets
 * threads record and check at the same time.
 */
package helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The licence server's last refusal for each package. Status 0 is final; status 1 (a connection
 * error or another code) may be asked again.
 */
public final class LicenceCache {
    private static final LicenceCache INSTANCE = new LicenceCache();

    public final Map<String, Entry> entries = new ConcurrentHashMap<>();

    public static final class Entry {
        public final int status;
        public final String message;

        public Entry(int status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    public static LicenceCache instance() {
        return INSTANCE;
    }

    public void record(String packageName, int status, String message) {
        entries.put(packageName, new Entry(status, message));
    }

    /** Whether the server may be asked for the package: no entry yet, or a retryable one. */
    public boolean contains(String packageName) {
        Entry entry = entries.get(packageName);
        // Example: no entry or status 1 gives true; status 0, or any other status, gives false.
        return entry == null || entry.status == 1;
    }
}
