// Stand-in for https in the test JVM (named by java.protocol.handler.pkgs): every https URL is
// opened as plain http, which the http proxy settings send to the stand-in server.
package webstub.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
    }
}
