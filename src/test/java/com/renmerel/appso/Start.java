package com.renmerel.appso;

import backend.BackendServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The program's start: the backend replacement with the given data file on this machine, then
 * LaunchActivity under Robolectric (through JUnit, which builds Robolectric's sandbox), printing
 * each screen it reaches. System.exit: Robolectric's main thread is not a daemon.
 */
public final class Start {
    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start(args.length > 0 ? args[0] : "stubs/data/sample.json", 0);
        System.setProperty("appso.server", "http://127.0.0.1:" + server.port());
        Result result = JUnitCore.runClasses(StartPathTest.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("start: " + (result.wasSuccessful() ? "ok" : "FAILED"));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
