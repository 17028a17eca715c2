package fr.fenratro.hotellerierestauration;

import java.io.IOException;
import java.io.UncheckedIOException;

import webservice.WebServiceStub;

/** Starts the web service's stand-in once and points ServiceHelper at it, before it is loaded. */
final class TestWebService {

    static final WebServiceStub SERVER = start();

    private static WebServiceStub start() {
        try {
            WebServiceStub server = new WebServiceStub(0);
            System.setProperty("webservice.endpoint", server.url());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
