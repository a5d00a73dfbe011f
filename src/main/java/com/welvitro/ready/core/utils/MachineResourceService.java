/*
 * Finds a local port for a new listener by skipping listed ports and probing the rest upward from
 * a start port.
 */
package com.welvitro.ready.core.utils;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collection;

/**
 * What this machine offers the virtual services made on it: ports to listen on.
 */
public class MachineResourceService {

    /**
     * The first port from the given one on that no listed port is and that nothing listens on.
     */
    public int findFreePort(int firstPort, Collection<Integer> takenPorts) {
        // The loop has no upper bound and ends only by returning or by an exception. Listed ports
        // are skipped before any socket is opened. Past 65535, ServerSocket throws
        // IllegalArgumentException, which isFree does not catch. For example, firstPort 8080, with
        // 8080 listed and 8081 in use, returns 8082.
        for (int port = firstPort; ; port++) {
            if (!takenPorts.contains(port) && isFree(port)) {
                return port;
            }
        }
    }

    private static boolean isFree(int port) {
        // Binding is the test. The socket closes on return, so the port is not held for the
        // caller.
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
