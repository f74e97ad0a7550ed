/*
 * Starts a MockWebServer on this machine and puts its host and port in the system property
 * stub.host, so requests made after start reach it; take fails the test if no request arrives
 * within 15 seconds.
 */
package testsupport;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A server on this machine that the stand-ins' host setting points at.
 */
public final class LocalServer {

    private LocalServer() {
    }

    public static MockWebServer start() throws IOException {
        MockWebServer server = new MockWebServer();
        server.start();
        // Set only after start, because host and port are known only once the server listens.
        System.setProperty("stub.host", server.getHostName() + ":" + server.getPort());
        return server;
    }

    public static RecordedRequest take(MockWebServer server) throws InterruptedException {
        RecordedRequest request = server.takeRequest(15, TimeUnit.SECONDS);
        if (request == null) {
            throw new AssertionError("no request reached the server");
        }
        return request;
    }
}
