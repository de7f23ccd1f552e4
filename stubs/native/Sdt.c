/* Stand-in for libSdt, the network probe library of com.ixtavan.gaotu.network.probe (not available
 * here). DNS and TCP probes do the real lookup/connect with the C library; ping and traceroute need
 * raw ICMP sockets, which an app can't open, so they report PING_ICMP_ERR (-9). Each answer is the
 * JSON that ProbeResult reads (errCode, detail, ipList, lossRate). */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <fcntl.h>
#include <errno.h>
#include <netdb.h>
#include <sys/time.h>
#include <sys/socket.h>
#include <sys/select.h>
#include <netinet/in.h>
#include <arpa/inet.h>

static long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000L + tv.tv_usec / 1000;
}

JNIEXPORT jstring JNICALL
Java_com_ixtavan_gaotu_network_probe_DnsProbe_dnsQuery(JNIEnv *env, jclass clazz, jstring which, jstring dnsIp, jlong timeout) {
    char out[2048];
    const char *host = (*env)->GetStringUTFChars(env, which, NULL);
    struct addrinfo hints, *res = NULL, *p;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    int rc = getaddrinfo(host, NULL, &hints, &res);
    if (rc != 0) {
        snprintf(out, sizeof(out), "{\"errCode\":-3,\"detail\":\"unknown host %s\",\"ipList\":[]}", host);
    } else {
        size_t n = (size_t) snprintf(out, sizeof(out), "{\"errCode\":0,\"ipList\":[");
        int first = 1;
        for (p = res; p != NULL && n < sizeof(out) - 64; p = p->ai_next) {
            char ip[INET6_ADDRSTRLEN];
            void *addr = p->ai_family == AF_INET ? (void *) &((struct sockaddr_in *) p->ai_addr)->sin_addr
                                                 : (void *) &((struct sockaddr_in6 *) p->ai_addr)->sin6_addr;
            inet_ntop(p->ai_family, addr, ip, sizeof(ip));
            n += (size_t) snprintf(out + n, sizeof(out) - n, "%s\"%s\"", first ? "" : ",", ip);
            first = 0;
        }
        snprintf(out + n, sizeof(out) - n, "]}");
        freeaddrinfo(res);
    }
    (*env)->ReleaseStringUTFChars(env, which, host);
    return (*env)->NewStringUTF(env, out);
}

/* errCode is the connect time in ms (positive means success), or TCP_CONNECT_ERR (-19) /
 * TCP_TIMEOUT_ERR (-16) after 3 s. */
JNIEXPORT jstring JNICALL
Java_com_ixtavan_gaotu_network_probe_TcpProbe_tcpQuery(JNIEnv *env, jclass clazz, jstring ip, jint port) {
    char out[256];
    char portStr[16];
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(portStr, sizeof(portStr), "%d", port);
    int code = -19;
    if (getaddrinfo(host, portStr, &hints, &res) == 0) {
        int fd = socket(res->ai_family, SOCK_STREAM, 0);
        if (fd >= 0) {
            long start = now_ms();
            fcntl(fd, F_SETFL, fcntl(fd, F_GETFL, 0) | O_NONBLOCK);
            int rc = connect(fd, res->ai_addr, res->ai_addrlen);
            if (rc == 0) {
                code = (int) (now_ms() - start) + 1;
            } else if (errno == EINPROGRESS) {
                fd_set wset;
                FD_ZERO(&wset);
                FD_SET(fd, &wset);
                struct timeval tv = {3, 0};
                rc = select(fd + 1, NULL, &wset, NULL, &tv);
                if (rc == 0) {
                    code = -16;
                } else if (rc > 0) {
                    int err = 0;
                    socklen_t len = sizeof(err);
                    getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len);
                    code = err == 0 ? (int) (now_ms() - start) + 1 : -19;
                }
            }
            close(fd);
        }
        freeaddrinfo(res);
    }
    snprintf(out, sizeof(out), "{\"errCode\":%d,\"detail\":\"%s:%d\"}", code, host, port);
    (*env)->ReleaseStringUTFChars(env, ip, host);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL
Java_com_ixtavan_gaotu_network_probe_PingProbe_ping(JNIEnv *env, jclass clazz, jstring which, jlong timeout) {
    return (*env)->NewStringUTF(env, "{\"errCode\":-9,\"detail\":\"icmp not available\",\"lossRate\":100}");
}

JNIEXPORT jstring JNICALL
Java_com_ixtavan_gaotu_network_probe_TraceRouteProbe_traceRoute(JNIEnv *env, jclass clazz, jstring hostOrIp) {
    return (*env)->NewStringUTF(env, "{\"errCode\":-9,\"detail\":\"icmp not available\"}");
}
