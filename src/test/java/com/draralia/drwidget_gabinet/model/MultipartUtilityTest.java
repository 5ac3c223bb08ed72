/*
 * Tests MultipartUtility against an in-process HttpServer on a free loopback port. The server's
 * handler stores each request's Content-Type header and body in fields, which the tests read once
 * finish() returns. The reply is only sent after the whole body has been read, so those fields are
 * set by then. Paths starting with "/denied" get a 403; every other path gets a 200 with a
 * two-line body.
 */
package com.draralia.drwidget_gabinet.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The upload tasks' multipart request, against a local server.
 */
public class MultipartUtilityTest {
    private HttpServer server;
    private String contentType;
    private String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(bytes);
            }
            // The body is decoded as UTF-8 so the file's Polish characters can be compared as
            // text.
            body = bytes.toString(StandardCharsets.UTF_8.name());
            boolean denied = exchange.getRequestURI().getPath().startsWith("/denied");
            // The success reply contains a newline, so finish() is expected to return two lines.
            byte[] reply = (denied ? "{\"detail\": \"forbidden\"}" : "{\"status\": true, \"document_id\": 7}\nsecond")
                    .getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length, so the response has a fixed
            // length rather than a chunked one.
            exchange.sendResponseHeaders(denied ? 403 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Each test gets its own server, stopped with no delay.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void sendsFieldsAndFileAsMultipartAndReturnsReplyLines() throws Exception {
        File file = File.createTempFile("scan", ".pdf");
        file.deleteOnExit();
        Files.write(file.toPath(), "%PDF-1.4 ąę".getBytes(StandardCharsets.UTF_8));

        MultipartUtility multipart = new MultipartUtility(url("/upload/"), "UTF-8");
        multipart.addFormField("oauth_consumer_key", "token123");
        multipart.addFormField("note", "Wynik badania");
        multipart.addFilePart("file", file);
        List<String> reply = multipart.finish();

        assertEquals("{\"status\": true, \"document_id\": 7}", reply.get(0));
        assertEquals(2, reply.size());
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        // Nine is the length of "boundary=", so for "multipart/form-data; boundary=abc" this
        // yields "abc".
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        // Parts as a server splits them: preamble, three parts, and the closing "--".
        String[] parts = body.split("--" + java.util.regex.Pattern.quote(boundary));
        // Five pieces means the body starts directly with a boundary, has exactly three parts, and
        // ends with the closing delimiter.
        assertEquals(5, parts.length);
        assertEquals("", parts[0]);
        assertEquals("--\r\n", parts[4]);
        assertTrue(parts[1].contains("Content-Disposition: form-data; name=\"oauth_consumer_key\"\r\n"));
        // A blank line (CRLF CRLF) separates a part's headers from its value, and a CRLF ends the
        // value before the next boundary.
        assertTrue(parts[1].endsWith("\r\n\r\ntoken123\r\n"));
        assertTrue(parts[2].endsWith("\r\n\r\nWynik badania\r\n"));
        assertTrue(parts[3].contains("name=\"file\"; filename=\"" + file.getName() + "\"\r\n"));
        assertTrue(parts[3].contains("Content-Type: application/pdf\r\n"));
        // The file's bytes arrive unchanged, including its multibyte UTF-8 characters.
        assertTrue(parts[3].endsWith("\r\n\r\n%PDF-1.4 ąę\r\n"));
    }

    @Test
    public void nonOkStatusThrowsNotOkStatusWithTheCode() throws Exception {
        MultipartUtility multipart = new MultipartUtility(url("/denied/"), "UTF-8");
        multipart.addFormField("access_token", "expired");
        try {
            multipart.finish();
            fail("403 must throw NotOkStatus");
        } catch (NotOkStatus e) {
            assertEquals(403, e.getStatus());
        }
    }
}
