/*
 * Reads HTTP responses through java.net.URL. Failures print their stack trace and give null rather
 * than an exception.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class NetworkUtils {

    // The response body, or null when the call fails or the server answers an error
    public static InputStream openStream(String url) {
        try {
            return new URL(url).openStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null when the stream could not be opened, and otherwise the whole body as text.
     */
    public static String downloadString(String url) {
        InputStream inputStream = openStream(url);
        return inputStream == null ? null : readString(inputStream);
    }

    static String readString(InputStream inputStream) {
        // The "\\A" delimiter makes the whole stream a single token, and closing the scanner also
        // closes the stream.
        try (Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A")) {
            // An empty stream has no token, so it gives an empty string.
            return scanner.hasNext() ? scanner.next() : "";
        }
    }
}
