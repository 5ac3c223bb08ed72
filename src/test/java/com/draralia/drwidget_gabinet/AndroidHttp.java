package com.draralia.drwidget_gabinet;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import sun.misc.Unsafe;

/**
 * The host's part for tests: Android's HttpURLConnection (OkHttp) lets a task write the body of a
 * PATCH or POST without setDoOutput(true), also after connect(); the JDK's refuses
 * ("cannot write to a URLConnection if doOutput=false"). Every https connection here is opened
 * with doOutput already set, which changes nothing for a request that writes no body.
 */
public final class AndroidHttp {

    private static boolean installed;

    private AndroidHttp() {
    }

    public static synchronized void install() throws Exception {
        if (installed) {
            return;
        }
        installed = true;
        // the JDK's own https handler, read from a URL made before the factory is set
        Field handlerField = URL.class.getDeclaredField("handler");
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        URLStreamHandler https = (URLStreamHandler) unsafe.getObject(new URL("https://localhost/"), unsafe.objectFieldOffset(handlerField));
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    URLConnection connection = new URL(null, url.toExternalForm(), https).openConnection();
                    connection.setDoOutput(true);
                    return connection;
                }
            });
        } catch (Error e) {
            // set already by another test sandbox of this JVM
        }
    }
}
