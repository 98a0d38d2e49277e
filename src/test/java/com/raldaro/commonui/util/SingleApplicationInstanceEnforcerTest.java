/*
 * Two enforcers built with the same handshake codes compete for one free loopback port, and the
 * second cannot acquire it until the first releases it. A port held by an unrelated ServerSocket
 * instead makes acquireInstance throw EnforcementFailedException.
 */
package com.raldaro.commonui.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.JPHandShaker;
import com.klg.dratafen.JPSocketListener;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * The console's single-instance check on a free loopback port, with its own handshake codes.
 */
public class SingleApplicationInstanceEnforcerTest {

    /**
     * The handshaker and the listener share these codes, so both enforcers built here use the same
     * ones.
     */
    private static final int[] CODES = {22, 37, 118, 76, 88};

    private static SingleApplicationInstanceEnforcer enforcer() {
        return new SingleApplicationInstanceEnforcer(new JPHandShaker(CODES), new JPSocketListener(CODES));
    }

    /**
     * Port 0 gets a port that is free at that moment. The socket is closed again before returning,
     * so the port can be reused, but nothing reserves it until the first enforcer binds it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void secondInstanceIsRefusedWhileTheFirstHoldsThePort() throws Exception {
        int port = freePort();
        SingleApplicationInstanceEnforcer first = enforcer();
        SingleApplicationInstanceEnforcer second = enforcer();

        assertTrue(first.acquireInstance(true, port));
        // Here the holder is another enforcer with the same codes, and the result is false. In the
        // next test, where the holder is a foreign socket, the call throws instead.
        assertFalse(second.acquireInstance(true, port));

        first.releaseInstance();
        assertTrue(second.acquireInstance(true, port));
        second.releaseInstance();
    }

    @Test(expected = EnforcementFailedException.class)
    public void portHeldByAnotherProgramFailsTheCheck() throws Exception {
        // The plain socket stays open for the whole call, so the port is occupied by a program
        // that is not an enforcer.
        try (ServerSocket other = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            enforcer().acquireInstance(true, other.getLocalPort());
        }
    }
}
