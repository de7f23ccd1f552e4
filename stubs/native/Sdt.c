/* Replacement for libSdt.so, the network probe library of the gaotu probes (not served): it does
 * the probes for real with the system's sockets and resolver. tcpQuery connects with a timeout,
 * ping sends ICMP echoes on an unprivileged ICMP datagram socket, dnsQuery resolves through the
 * system resolver. Each answers the JSON the probe classes parse: errCode (0 or a positive time in
 * ms is success, -16 a timeout, another negative value -errno), detail, and lossRate / ipList. */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/ip_icmp.h>
#include <poll.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define TIMEOUT_CODE (-16)

static long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000L + tv.tv_usec / 1000;
}

static jstring json(JNIEnv *env, const char *text) {
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL Java_com_ixtavan_gaotu_network_probe_TcpProbe_tcpQuery(JNIEnv *env, jclass clazz, jstring jip, jint port) {
    char out[512];
    const char *ip = (*env)->GetStringUTFChars(env, jip, NULL);
    struct addrinfo hints, *res = NULL;
    char service[16];
    memset(&hints, 0, sizeof(hints));
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof(service), "%d", port);
    int rc = getaddrinfo(ip, service, &hints, &res);
    if (rc != 0 || res == NULL) {
        snprintf(out, sizeof(out), "{\"errCode\":%d,\"detail\":\"resolve %s failed\"}", -EHOSTUNREACH, ip);
        (*env)->ReleaseStringUTFChars(env, jip, ip);
        return json(env, out);
    }
    int fd = socket(res->ai_family, SOCK_STREAM, 0);
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL, 0) | O_NONBLOCK);
    long start = now_ms();
    int code;
    if (connect(fd, res->ai_addr, res->ai_addrlen) == 0) {
        code = (int) (now_ms() - start) + 1;
    } else if (errno == EINPROGRESS) {
        struct pollfd pfd = {fd, POLLOUT, 0};
        int n = poll(&pfd, 1, 3000);
        if (n == 0) {
            code = TIMEOUT_CODE;
        } else {
            int err = 0;
            socklen_t len = sizeof(err);
            getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len);
            code = err == 0 ? (int) (now_ms() - start) + 1 : -err;
        }
    } else {
        code = -errno;
    }
    close(fd);
    freeaddrinfo(res);
    snprintf(out, sizeof(out), "{\"errCode\":%d,\"detail\":\"tcp %s:%d %s\"}", code, ip, port,
             code > 0 ? "connected" : (code == TIMEOUT_CODE ? "timed out" : strerror(-code)));
    (*env)->ReleaseStringUTFChars(env, jip, ip);
    return json(env, out);
}

static unsigned short checksum(const void *data, int len) {
    const unsigned short *p = data;
    unsigned long sum = 0;
    for (; len > 1; len -= 2) sum += *p++;
    if (len == 1) sum += *(const unsigned char *) p;
    sum = (sum >> 16) + (sum & 0xffff);
    sum += sum >> 16;
    return (unsigned short) ~sum;
}

JNIEXPORT jstring JNICALL Java_com_ixtavan_gaotu_network_probe_PingProbe_ping(JNIEnv *env, jclass clazz, jstring jwhich, jlong timeout) {
    char out[512];
    const int count = 3;
    const char *which = (*env)->GetStringUTFChars(env, jwhich, NULL);
    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_INET;
    if (getaddrinfo(which, NULL, &hints, &res) != 0 || res == NULL) {
        snprintf(out, sizeof(out), "{\"errCode\":%d,\"lossRate\":1,\"detail\":\"resolve %s failed\"}", -EHOSTUNREACH, which);
        (*env)->ReleaseStringUTFChars(env, jwhich, which);
        return json(env, out);
    }
    int fd = socket(AF_INET, SOCK_DGRAM, IPPROTO_ICMP);
    if (fd < 0) {
        int err = errno;
        freeaddrinfo(res);
        snprintf(out, sizeof(out), "{\"errCode\":%d,\"lossRate\":1,\"detail\":\"icmp socket: %s\"}", -err, strerror(err));
        (*env)->ReleaseStringUTFChars(env, jwhich, which);
        return json(env, out);
    }
    int per = timeout > 0 ? (int) (timeout / count) : 1000;
    int received = 0;
    long total = 0;
    for (int seq = 1; seq <= count; seq++) {
        struct icmphdr req;
        memset(&req, 0, sizeof(req));
        req.type = ICMP_ECHO;
        req.un.echo.sequence = htons(seq);
        req.checksum = checksum(&req, sizeof(req));
        long start = now_ms();
        if (sendto(fd, &req, sizeof(req), 0, res->ai_addr, res->ai_addrlen) < 0) continue;
        struct pollfd pfd = {fd, POLLIN, 0};
        while (poll(&pfd, 1, per - (int) (now_ms() - start)) > 0) {
            unsigned char buf[1024];
            ssize_t n = recv(fd, buf, sizeof(buf), 0);
            struct icmphdr *reply = (struct icmphdr *) buf;
            if (n >= (ssize_t) sizeof(struct icmphdr) && reply->type == ICMP_ECHOREPLY
                && ntohs(reply->un.echo.sequence) == seq) {
                received++;
                total += now_ms() - start;
                break;
            }
            if (now_ms() - start >= per) break;
        }
    }
    close(fd);
    freeaddrinfo(res);
    double loss = (double) (count - received) / count;
    snprintf(out, sizeof(out), "{\"errCode\":%d,\"lossRate\":%.2f,\"detail\":\"%d/%d replies from %s, avg %ld ms\"}",
             received > 0 ? 0 : TIMEOUT_CODE, loss, received, count, which, received > 0 ? total / received : 0L);
    (*env)->ReleaseStringUTFChars(env, jwhich, which);
    return json(env, out);
}

JNIEXPORT jstring JNICALL Java_com_ixtavan_gaotu_network_probe_DnsProbe_dnsQuery(JNIEnv *env, jclass clazz, jstring jwhich, jstring jdnsIp, jlong timeout) {
    char out[1024];
    const char *which = (*env)->GetStringUTFChars(env, jwhich, NULL);
    struct addrinfo hints, *res = NULL, *p;
    memset(&hints, 0, sizeof(hints));
    hints.ai_socktype = SOCK_STREAM;
    long start = now_ms();
    int rc = getaddrinfo(which, NULL, &hints, &res);
    long took = now_ms() - start;
    if (rc != 0) {
        snprintf(out, sizeof(out), "{\"errCode\":%d,\"ipList\":[],\"detail\":\"%s: %s\"}",
                 rc == EAI_AGAIN ? TIMEOUT_CODE : -EHOSTUNREACH, which, gai_strerror(rc));
    } else {
        int len = snprintf(out, sizeof(out), "{\"errCode\":0,\"ipList\":[");
        int first = 1;
        for (p = res; p != NULL && len < (int) sizeof(out) - 128; p = p->ai_next) {
            char ip[INET6_ADDRSTRLEN];
            void *addr = p->ai_family == AF_INET ? (void *) &((struct sockaddr_in *) p->ai_addr)->sin_addr
                                                 : (void *) &((struct sockaddr_in6 *) p->ai_addr)->sin6_addr;
            if (inet_ntop(p->ai_family, addr, ip, sizeof(ip)) == NULL) continue;
            if (strstr(out, ip) != NULL) continue;
            len += snprintf(out + len, sizeof(out) - len, "%s\"%s\"", first ? "" : ",", ip);
            first = 0;
        }
        snprintf(out + len, sizeof(out) - len, "],\"detail\":\"%s resolved in %ld ms\"}", which, took);
        freeaddrinfo(res);
    }
    (*env)->ReleaseStringUTFChars(env, jwhich, which);
    return json(env, out);
}

/* No raw sockets here: trace route answers that ICMP is not available. */
JNIEXPORT jstring JNICALL Java_com_ixtavan_gaotu_network_probe_TraceRouteProbe_traceRoute(JNIEnv *env, jclass clazz, jstring hostOrIp) {
    return json(env, "{\"errCode\":-9,\"detail\":\"icmp not available\"}");
}
