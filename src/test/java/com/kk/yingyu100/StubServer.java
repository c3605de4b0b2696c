package com.kk.yingyu100;

import java.io.File;
import java.io.IOException;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import server.AppServer;

/** The stand-in server for one test: on a free loopback port, with the app pointed at it; stopped after the test. */
public class StubServer extends ExternalResource {

    /** The server's state folder (users, sessions, packages); kept across stop() and start() within a test. */
    public final TemporaryFolder state = new TemporaryFolder();
    private AppServer server;

    @Override
    protected void before() throws Throwable {
        state.create();
        start();
    }

    /** Starts the server (again) on the same state. */
    public void start() throws IOException {
        // Port 0 lets the system pick a free port. The same state root is passed on every start,
        // so a restart within a test sees the users, sessions and packages written before it.
        server = AppServer.start(0, new File("stubs/server/data"), state.getRoot());
        System.setProperty("yingyu100.server", server.url());
    }

    /** Stops the server; the app still points at its address, which no longer answers. */
    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public AppServer server() {
        return server;
    }

    @Override
    protected void after() {
        System.clearProperty("yingyu100.server");
        stop();
        // The folder is deleted only after the server has stopped, so nothing is still using it.
        state.delete();
    }
}
