package googlemaps.https;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stand-in for Google's servers, which no machine here reaches: the https handler that
 * -Djava.protocol.handler.pkgs=googlemaps installs (JavaFX's WebKit uses it with
 * -Dcom.sun.webkit.useHTTP2Loader=false). It answers the Google Maps JavaScript API URL with the
 * stand-in maps-api.js beside this folder and refuses every other https URL.
 */
public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!url.getHost().equals("maps.googleapis.com") || !url.getPath().startsWith("/maps/api/js")) {
            throw new IOException("no network here for " + url);
        }
        // Unlike a real https connection, connect here opens nothing.
        return new URLConnection(url) {
            @Override
            public void connect() {
            }

            @Override
            public InputStream getInputStream() {
                return Handler.class.getResourceAsStream("/googlemaps/maps-api.js");
            }

            @Override
            public String getContentType() {
                return "text/javascript";
            }
        };
    }
}
