package client;

import static client.Client.em;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import harness.Server;

/** One server stand-in for the test class; the MIDlet a test started is stopped after it. */
public abstract class ServerCase {
    static Server server;

    @BeforeClass
    public static void startServer() {
        server = Server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void stop() {
        // em is static and stays null until a test starts a MIDlet; stopping it here keeps one
        // test's MIDlet out of the next.
        if (em != null) em.stop();
    }
}
