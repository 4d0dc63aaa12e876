package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** The program's HTTP server serves the servlets by class name under /servlet/. */
class ServletHttpServerTest {

    @Test
    void servesServletsByClassName() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        PpmHttpServer server = new PpmHttpServer(port);
        try {
            HttpClient c = HttpClient.newHttpClient();
            String base = "http://127.0.0.1:" + port + "/servlet/";
            HttpResponse<String> login = c.send(HttpRequest.newBuilder(URI.create(base + "com.dalvivik.pma.servlet.PpmLoginServlet")).build(),
                HttpResponse.BodyHandlers.ofString());
            assertTrue(login.body().contains("<TITLE>Login Page</TITLE>"));
            assertEquals(404, c.send(HttpRequest.newBuilder(URI.create(base + "java.lang.String")).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode());
        } finally {
            server.stop();
        }
    }
}
