/*
 * Runs ping, DNS and TCP probes against the host of a given URL and against a fixed third-party
 * host. It packs their error codes and their messages into two JSON strings, each keyed "live" and
 * "third". Static counters allow at most six real checks per one-minute window; beyond that, a
 * result filled with OVERCHECK_ERRCODE is returned at once. Host names are resolved with
 * InetAddress.getByName, which is a blocking lookup.
 */
package com.callaria.network.probe;

import android.util.Log;

import com.ixtavan.gaotu.network.probe.DnsProbe;
import com.ixtavan.gaotu.network.probe.PingProbe;
import com.ixtavan.gaotu.network.probe.ProbeResult;
import com.ixtavan.gaotu.network.probe.TcpProbe;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeakNetChecker {

    public static final String TAG = "LiveNetChecker";

    private static final String KEY_LIVE = "live";
    private static final String KEY_THIRD = "third";

    private static final String KEY_PING_CODE = "pingErrCode";
    private static final String KEY_DNS_CODE = "dnsErrCode";
    private static final String KEY_TCP_CODE = "tcpErrCode";

    private static final String KEY_PING_MSG = "pingMsg";
    private static final String KEY_DNS_MSG = "dnsMsg";
    private static final String KEY_TCP_MSG = "tcpMsg";

    /**
     * 1分钟内最多重复检测6次
     */
    private static final long MAX_CHECK_TIMES = 6;
    /**
     * Placed as the errCode of a synthetic ProbeResult when the rate limit applies.
     */
    private static final String OVERCHECK_ERRCODE = "-10000";
    /**
     * Start of the current one-minute window; it begins at 0, so the first call always opens a new
     * window.
     */
    private static long sLastCheckTime = 0;
    /**
     * Number of real checks in the current window, shared by all callers.
     */
    private static int sCheckCount = 0;

    public static NetCheckResult checkPingAndDNS(String url, String ip, int port) {
        String host;
        // URI.create throws IllegalArgumentException on a malformed URL, and that exception
        // reaches the caller; a URL without a host part gives null, which becomes "".
        host = URI.create(url).getHost(); // 从链接中提取域名
        if (host == null) {
            host = "";
        }
        long currentTime = System.currentTimeMillis();
        //如果1分钟内检测次数已达到上限，则不再检测，直接返回errcode为-10000的结果
        if (currentTime - sLastCheckTime < 60 * 1000 && sCheckCount >= MAX_CHECK_TIMES) {
            //直接返回网络差
            NetCheckResult netCheckResult = new NetCheckResult();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errCode", OVERCHECK_ERRCODE);
                jsonObject.put("detail", "");
                // One synthetic result fills all six code slots of both groups.
                ProbeResult probeResult = new ProbeResult(jsonObject);
                JSONObject liveNetJsonObject = new JSONObject();

                JSONObject liveJsonObject = generateErrCode(probeResult, probeResult, probeResult);
                JSONObject thirdJsonObject = generateErrCode(probeResult, probeResult, probeResult);

                liveNetJsonObject.put(KEY_LIVE, liveJsonObject);
                liveNetJsonObject.put(KEY_THIRD, thirdJsonObject);
                netCheckResult.resultCode = liveNetJsonObject.toString();

                liveNetJsonObject = new JSONObject();
                // Passing null turns every message field into "".
                liveJsonObject = generateErrMsg(null, null, null);
                thirdJsonObject = generateErrMsg(null, null, null);

                liveNetJsonObject.put(KEY_LIVE, liveJsonObject);
                liveNetJsonObject.put(KEY_THIRD, thirdJsonObject);
                netCheckResult.resultInfo = liveNetJsonObject.toString();
                Log.d(TAG, "LiveNetCheck: 频率过高，过滤当次请求，返回高频错误码(" + OVERCHECK_ERRCODE + ")");

            } catch (JSONException e) {
                // If JSON building fails, the fields stay null and the result is still returned.
                Log.w(TAG, Log.getStackTraceString(e));
            }
            return netCheckResult;
        }

        //增加检测次数
        if (currentTime - sLastCheckTime >= 60 * 1000) {
            sCheckCount = 0;
            sLastCheckTime = currentTime;
        }
        // Counted before probing, so checks whose probes fail still use up the quota.
        sCheckCount++;

        // ping
        PingProbe pingProbe = new PingProbe(host);
        ProbeResult pingProbeResult = pingProbe.execute();
        DnsProbe dnsProbe = new DnsProbe(host);
        ProbeResult dnsProbeResult = dnsProbe.execute();
        //如果ip为空，则自动查询ip
        if (ip == null || ip.isEmpty()) {
            //获取服务ip
            ip = getIpByHost(host);
        }
        TcpProbe tcpProbe = new TcpProbe(ip, port);
        ProbeResult tcpProbeResult = tcpProbe.execute();
        // The fixed third-party host is probed on port 443, which gives a reference measurement
        // outside the live service.
        String baiduThirdIP = getIpByHost("www.baidu.com");
        PingProbe ping = new PingProbe("www.baidu.com");
        ProbeResult pingbaidu = ping.execute();
        DnsProbe dns = new DnsProbe("www.baidu.com");
        ProbeResult dnsbaidu = dns.execute();
        TcpProbe tcp = new TcpProbe(baiduThirdIP, 443);
        ProbeResult tcpbaidu = tcp.execute();
        // Failures in the JSON steps below are swallowed, leaving the fields null; the log line
        // then prints "null".
        NetCheckResult netCheckResult = new NetCheckResult();
        try {
            JSONObject codeJsonObject = new JSONObject();
            JSONObject liveJsonObject = generateErrCode(pingProbeResult, dnsProbeResult, tcpProbeResult);
            JSONObject thirdJsonObject = generateErrCode(pingbaidu, dnsbaidu, tcpbaidu);
            codeJsonObject.put(KEY_LIVE, liveJsonObject);
            codeJsonObject.put(KEY_THIRD, thirdJsonObject);
            netCheckResult.resultCode = codeJsonObject.toString();

            JSONObject msgJsonObject = new JSONObject();
            liveJsonObject = generateErrMsg(pingProbeResult, dnsProbeResult, tcpProbeResult);
            thirdJsonObject = generateErrMsg(pingbaidu, dnsbaidu, tcpbaidu);
            msgJsonObject.put(KEY_LIVE, liveJsonObject);
            msgJsonObject.put(KEY_THIRD, thirdJsonObject);
            netCheckResult.resultInfo = msgJsonObject.toString();
        } catch (JSONException e) {
        }
        Log.d("checkPingAndDNS", netCheckResult.resultInfo + "code" + netCheckResult.resultCode);
        return netCheckResult;
    }

    /**
     * Each code is String.valueOf(getErrCode()), and a null probe gives "".
     */
    private static JSONObject generateErrCode(ProbeResult pingProbeResult, ProbeResult dnsProbeResult, ProbeResult tcpProbeResult) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_PING_CODE, pingProbeResult == null ? "" : String.valueOf(pingProbeResult.getErrCode()));
            jsonObject.put(KEY_DNS_CODE, dnsProbeResult == null ? "" : String.valueOf(dnsProbeResult.getErrCode()));
            jsonObject.put(KEY_TCP_CODE, tcpProbeResult == null ? "" : String.valueOf(tcpProbeResult.getErrCode()));
        } catch (JSONException e) {
            //ignore
        }
        return jsonObject;
    }

    /**
     * Each message is the probe's toJson() value, and a null probe gives "".
     */
    private static JSONObject generateErrMsg(ProbeResult pingProbeResult, ProbeResult dnsProbeResult, ProbeResult tcpProbeResult) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_PING_MSG, pingProbeResult == null ? "" : pingProbeResult.toJson());
            jsonObject.put(KEY_DNS_MSG, dnsProbeResult == null ? "" : dnsProbeResult.toJson());
            jsonObject.put(KEY_TCP_MSG, tcpProbeResult == null ? "" : tcpProbeResult.toJson());
        } catch (JSONException e) {
            Log.w(TAG, Log.getStackTraceString(e));
        }
        return jsonObject;
    }


    // host ip
    private static String getIpByHost(String hostName) {
        // Stays "" when the host cannot be resolved, and that value is returned instead of an
        // exception.
        String ip = "";
        try {
            InetAddress address = InetAddress.getByName(hostName);
            ip = address.getHostAddress();//返回 ip 地址字符串
        } catch (UnknownHostException e) {
            Log.w(TAG, Log.getStackTraceString(e));
        }
        return ip;
    }
}
