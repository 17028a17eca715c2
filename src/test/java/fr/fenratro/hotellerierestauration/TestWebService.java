package fr.fenratro.hotellerierestauration;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import webservice.WebServiceStub;

/** Starts the web service's stand-in once and points ServiceHelper at it, before it is loaded. */
final class TestWebService {

    static final WebServiceStub SERVER = start();

    /** Waits up to ten seconds for an asynchronous call to the web service to be done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 500 polls of 20 ms give the ten seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        // Checked once more after the last wait, so a late success still passes and a timeout
        // fails.
        assertTrue(done.getAsBoolean());
    }

    private static WebServiceStub start() {
        try {
            WebServiceStub server = new WebServiceStub(0);
            // Set before ServiceHelper is loaded, since it reads the endpoint then.
            System.setProperty("webservice.endpoint", server.url());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
