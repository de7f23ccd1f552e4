package tv.danmaku.ijk.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.HashMap;

/**
 * The ijk player's error-report logs: nothing is reported before a log exists, the transfer
 * history keeps the first transfer and the latest ones, and the error stack is cut near 30 KB.
 */
public class ReportedLogsTest {

    @Test
    public void reportsOnlyOnceALogExists() {
        ReportedLogs logs = new ReportedLogs();
        assertNull(logs.getLogNet());
        assertNull(logs.getLogPlay());

        logs.Logexist();
        logs.lognet.hc = "403";
        logs.logplay.vcodec = "h264";
        assertEquals("403", logs.getLogNet().get("hc"));
        assertEquals("h264", logs.getLogPlay().get("vc"));
    }

    @Test
    public void historyKeepsTheFirstTransferAndTheLatestOnes() {
        ReportedLogs logs = new ReportedLogs();
        ReportedLogs.LogNet first = logs.lognet;
        ReportedLogs.LogNet second = null;
        for (int i = 0; i < 11; i++) {
            if (i == 1) second = logs.lognet;
            logs.oneNetLogEnd();
        }
        assertEquals(10, logs.mNetLogs.size());
        assertSame(first, logs.mNetLogs.getFirst());
        assertEquals(-1, logs.mNetLogs.indexOf(second));
    }

    @Test
    public void errorStackIsCutAfterTheEntryThatCrosses30k() {
        ReportedLogs logs = new ReportedLogs();
        String big = new String(new char[20000]).replace('\0', 'e');
        logs.lognet.errstack.add(big);
        logs.lognet.errstack.add(big);
        logs.lognet.errstack.add("last");
        HashMap<String, String> map = new HashMap<>();
        logs.setNetErrorStack(map);
        assertEquals(2 + 2 * 20000 + 2, map.get("errstack").length());
    }
}
