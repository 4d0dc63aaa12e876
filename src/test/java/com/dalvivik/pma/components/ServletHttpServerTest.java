package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/** The program's HTTP server serves its servlets by class name under /servlet/. */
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

    /** A servlet on the class path that is not one of the program's. */
    public static class Plain extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        }
    }

    @Test
    void servesNoOtherServletByClassName() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        PpmHttpServer server = new PpmHttpServer(port);
        try {
            URI plain = URI.create("http://127.0.0.1:" + port + "/servlet/" + Plain.class.getName());
            assertEquals(404, HttpClient.newHttpClient().send(HttpRequest.newBuilder(plain).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode());
        } finally {
            server.stop();
        }
    }
}
