package com.draralia.drwidget_gabinet;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import sun.misc.Unsafe;

/**
 * Test support, the host's part: Android's HttpURLConnection lets a task write its request body
 * (PATCH, PUT, POST) after connect() without setDoOutput(true); the JDK's refuses. Every https
 * connection the app opens is made writable from the start, so such a body goes out as on a
 * device; a GET that never asks for the output stream stays a GET. Android also percent-encodes
 * what a URL may not hold raw (e.g. "exclude_states=Zakończona" goes out as UTF-8 %XX); the JDK
 * sends such characters as they are, so they are encoded here the same way.
 */
final class AndroidHttp {

    private AndroidHttp() {
    }

    static synchronized void install() throws Exception {
        Field handler = URL.class.getDeclaredField("handler");
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        URLStreamHandler jdk = (URLStreamHandler) unsafe.getObject(new URL("https://localhost/"), unsafe.objectFieldOffset(handler));
        if (jdk.getClass().getName().equals(Writable.class.getName())) {
            return;
        }
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Writable(jdk) : null);
        } catch (Error alreadySet) {
            // set by another Robolectric sandbox of this JVM: the same handler is in place
        }
    }

    private static final class Writable extends URLStreamHandler {
        private final URLStreamHandler jdk;

        Writable(URLStreamHandler jdk) {
            this.jdk = jdk;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            StringBuilder encoded = new StringBuilder();
            for (byte b : url.toString().getBytes(StandardCharsets.UTF_8)) {
                int c = b & 0xFF;
                encoded.append(c <= ' ' || c >= 0x7F || c == '"' || c == '<' || c == '>' ? String.format("%%%02X", c) : (char) c);
            }
            URLConnection connection = new URL(null, encoded.toString(), jdk).openConnection();
            connection.setDoOutput(true);
            return connection;
        }
    }
}
