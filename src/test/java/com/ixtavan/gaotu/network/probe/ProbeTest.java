/*
 * Runs TcpProbe and DnsProbe against the loopback address and localhost, and checks the
 * ProbeResult each returns. The TCP test opens a real listening socket for the success case. It
 * then probes the same port again after closing it, for the failure case. The argument test
 * expects PROBE_PARAM_ERR for port 0 and for empty hosts.
 */
package com.ixtavan.gaotu.network.probe;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

/**
 * The TCP and DNS probes report reachability through the native Sdt library; bad
 * arguments are refused before the native call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProbeTest {

    @Test
    public void tcpProbeTellsOpenFromClosedPort() throws Exception {
        int closedPort;
        // A backlog of 1 on loopback is enough for the single probe connection; the port is kept
        // so it can be probed again once the socket is closed.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            ProbeResult open = new TcpProbe("127.0.0.1", server.getLocalPort()).execute();
            assertTrue(open.isSuccess());
            closedPort = server.getLocalPort();
        }
        ProbeResult closed = new TcpProbe("127.0.0.1", closedPort).execute();
        // A closed local port should fail with a negative code other than the timeout code, since
        // nothing is listening to delay the answer.
        assertTrue(closed.getErrCode() < 0);
        assertTrue(closed.getErrCode() != ProbeResult.TCP_TIMEOUT_ERR);
    }

    @Test
    public void probesRefuseBadArguments() {
        assertEquals(ProbeResult.PROBE_PARAM_ERR, new TcpProbe("127.0.0.1", 0).execute().getErrCode());
        assertEquals(ProbeResult.PROBE_PARAM_ERR, new TcpProbe("", 80).execute().getErrCode());
        assertEquals(ProbeResult.PROBE_PARAM_ERR, new DnsProbe("").execute().getErrCode());
    }

    @Test
    public void dnsProbeResolvesLocalName() throws Exception {
        ProbeResult result = new DnsProbe("localhost", 1000).execute();
        assertTrue(result.isSuccess());
        assertTrue(result.toJson().toString().contains("ipList"));
    }
}
