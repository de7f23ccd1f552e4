/* Part of the player engine stand-ins (dovplayer.c, ijkplayer.c include it): the play clock and
 * the source check an engine runs before it reports prepared. Nothing is decoded or drawn.
 * - A source exists when a local file opens for reading, an http URL answers with a status below
 *   400 (an https URL: when a TLS server answers on its port), or a Java input gives bytes. The
 *   duration is the MP4 header's (moov/mvhd) when the first bytes carry one, else
 *   ENGINE_DEFAULT_DURATION_MS; the video size is ENGINE_VIDEO_WIDTH x ENGINE_VIDEO_HEIGHT.
 * - A missing file fails with -errno (-2), a refused connection with -111, an https port without
 *   a TLS server with -71, an http status of 400 or more with FFmpeg's error tag for it (403, 404,
 *   4XX, 5XX).
 * - The position moves with the real (monotonic) clock from where playing started, resumed or was
 *   sought, times the play rate; at the duration the engine completes (or starts over, looping).
 * Each engine has one thread of its own that checks the source and hands the events, in order, to
 * the engine's emit function, attached to the JVM. */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define ENGINE_DEFAULT_DURATION_MS 60000
#define ENGINE_VIDEO_WIDTH 1280
#define ENGINE_VIDEO_HEIGHT 720
#define ENGINE_HEAD_BYTES 65536
#define ENGINE_TIMEOUT_MS 3000
#define FFERRTAG(a, b, c, d) (-(int) ((unsigned) (a) | ((unsigned) (b) << 8) | ((unsigned) (c) << 16) | ((unsigned) (d) << 24)))

enum { ST_IDLE, ST_PREPARING, ST_PREPARED, ST_STARTED, ST_PAUSED, ST_COMPLETED, ST_STOPPED, ST_ERROR };
enum { EV_LOADSTART, EV_VIDEO_SIZE, EV_PREPARED, EV_FIRST_FRAME, EV_PAUSED, EV_RESUMED, EV_SEEKING, EV_SEEK_DONE,
       EV_COMPLETED, EV_ERROR };

typedef struct { int type; int arg1; long long arg2; } Event;

typedef struct Engine Engine;
struct Engine {
    JavaVM *vm;
    jobject self;  /* global reference of what the events go to */
    void (*emit)(Engine *e, JNIEnv *env, const Event *event);
    int (*open)(Engine *e, JNIEnv *env, long long *duration);  /* 0, or a negative error */
    void (*cleanup)(Engine *e, JNIEnv *env);
    void *source;
    pthread_mutex_t lock;
    pthread_cond_t cond;
    int state, quit, prepare_due, rendered, looping;
    long long duration, pos, since, start_at;  /* at clock time `since` the position was `pos` */
    double speed;
    Event queue[32];
    int head, count;
};

static long long engine_now(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return (long long) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static long long engine_position_locked(Engine *e) {
    if (e->state != ST_STARTED) return e->pos;
    long long p = e->pos + (long long) ((engine_now() - e->since) * e->speed);
    return p > e->duration ? e->duration : p;
}

static void engine_push_locked(Engine *e, int type, int arg1, long long arg2) {
    if (e->count == 32) return;
    Event *ev = &e->queue[(e->head + e->count++) % 32];
    ev->type = type;
    ev->arg1 = arg1;
    ev->arg2 = arg2;
    pthread_cond_signal(&e->cond);
}

static int engine_loaded(Engine *e) {
    return e->state >= ST_PREPARED && e->state <= ST_STOPPED;
}

static void *engine_run(void *arg) {
    Engine *e = arg;
    JNIEnv *env;
    (*e->vm)->AttachCurrentThreadAsDaemon(e->vm, (void **) &env, NULL);
    pthread_mutex_lock(&e->lock);
    while (!e->quit) {
        if (e->count > 0) {
            Event ev = e->queue[e->head];
            e->head = (e->head + 1) % 32;
            e->count--;
            pthread_mutex_unlock(&e->lock);
            (*env)->PushLocalFrame(env, 16);
            e->emit(e, env, &ev);
            (*env)->PopLocalFrame(env, NULL);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
            pthread_mutex_lock(&e->lock);
        } else if (e->prepare_due) {
            e->prepare_due = 0;
            pthread_mutex_unlock(&e->lock);
            long long duration = 0;
            (*env)->PushLocalFrame(env, 64);
            int ret = e->open(e, env, &duration);
            (*env)->PopLocalFrame(env, NULL);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
            pthread_mutex_lock(&e->lock);
            if (e->state != ST_PREPARING || e->prepare_due) continue;  /* reset or prepared again meanwhile */
            if (ret != 0) {
                e->state = ST_ERROR;
                engine_push_locked(e, EV_ERROR, ret, 0);
                continue;
            }
            e->duration = duration > 0 ? duration : ENGINE_DEFAULT_DURATION_MS;
            e->pos = e->start_at < 0 ? 0 : e->start_at > e->duration ? e->duration : e->start_at;
            e->state = ST_PREPARED;
            e->rendered = 0;
            engine_push_locked(e, EV_LOADSTART, 0, 0);
            engine_push_locked(e, EV_VIDEO_SIZE, ENGINE_VIDEO_WIDTH | ENGINE_VIDEO_HEIGHT << 16, 0);
            engine_push_locked(e, EV_PREPARED, 0, e->duration);
        } else if (e->state == ST_STARTED) {
            long long left = (long long) ((e->duration - engine_position_locked(e)) / e->speed);
            if (left <= 0) {
                e->since = engine_now();
                if (e->looping) {
                    e->pos = 0;
                } else {
                    e->pos = e->duration;
                    e->state = ST_COMPLETED;
                    engine_push_locked(e, EV_COMPLETED, 0, e->duration);
                }
                continue;
            }
            struct timespec until;
            clock_gettime(CLOCK_REALTIME, &until);
            until.tv_sec += left / 1000;
            until.tv_nsec += (left % 1000) * 1000000;
            if (until.tv_nsec >= 1000000000) {
                until.tv_sec++;
                until.tv_nsec -= 1000000000;
            }
            pthread_cond_timedwait(&e->cond, &e->lock, &until);
        } else {
            pthread_cond_wait(&e->cond, &e->lock);
        }
    }
    pthread_mutex_unlock(&e->lock);
    if (e->cleanup) e->cleanup(e, env);
    (*env)->DeleteGlobalRef(env, e->self);
    (*e->vm)->DetachCurrentThread(e->vm);
    pthread_mutex_destroy(&e->lock);
    pthread_cond_destroy(&e->cond);
    free(e);
    return NULL;
}

static Engine *engine_create(JNIEnv *env, jobject self) {
    Engine *e = calloc(1, sizeof(Engine));
    (*env)->GetJavaVM(env, &e->vm);
    e->self = (*env)->NewGlobalRef(env, self);
    e->speed = 1.0;
    pthread_mutex_init(&e->lock, NULL);
    pthread_cond_init(&e->cond, NULL);
    pthread_t thread;
    if (pthread_create(&thread, NULL, engine_run, e) == 0) pthread_detach(thread);
    return e;
}

/* The engine's thread frees it once it has seen quit; no event is handed over after that. */
static void engine_release(Engine *e) {
    if (e == NULL) return;
    pthread_mutex_lock(&e->lock);
    e->quit = 1;
    pthread_cond_signal(&e->cond);
    pthread_mutex_unlock(&e->lock);
}

static void engine_prepare(Engine *e) {
    pthread_mutex_lock(&e->lock);
    if (e->state == ST_IDLE || e->state == ST_STOPPED || e->state == ST_ERROR) {
        e->state = ST_PREPARING;
        e->prepare_due = 1;
        pthread_cond_signal(&e->cond);
    }
    pthread_mutex_unlock(&e->lock);
}

static void engine_start(Engine *e) {
    pthread_mutex_lock(&e->lock);
    if (e->state == ST_PREPARED || e->state == ST_PAUSED || e->state == ST_COMPLETED) {
        if (e->state == ST_COMPLETED) e->pos = 0;
        if (e->state == ST_PAUSED && e->rendered) engine_push_locked(e, EV_RESUMED, 0, e->pos);
        e->state = ST_STARTED;
        e->since = engine_now();
        if (!e->rendered) {
            e->rendered = 1;
            engine_push_locked(e, EV_FIRST_FRAME, 0, e->pos);
        }
        pthread_cond_signal(&e->cond);
    }
    pthread_mutex_unlock(&e->lock);
}

static void engine_pause(Engine *e) {
    pthread_mutex_lock(&e->lock);
    if (e->state == ST_STARTED) {
        e->pos = engine_position_locked(e);
        e->state = ST_PAUSED;
        engine_push_locked(e, EV_PAUSED, 0, e->pos);
    }
    pthread_mutex_unlock(&e->lock);
}

static void engine_stop(Engine *e) {
    pthread_mutex_lock(&e->lock);
    if (engine_loaded(e)) {
        e->pos = engine_position_locked(e);
        e->state = ST_STOPPED;
    }
    pthread_mutex_unlock(&e->lock);
}

/* A seek while preparing is where playing will start. */
static void engine_seek(Engine *e, long long ms) {
    pthread_mutex_lock(&e->lock);
    if (e->state == ST_PREPARING) {
        e->start_at = ms;
    } else if (engine_loaded(e)) {
        e->pos = ms < 0 ? 0 : ms > e->duration ? e->duration : ms;
        e->since = engine_now();
        if (e->state == ST_COMPLETED) e->state = ST_PAUSED;
        engine_push_locked(e, EV_SEEKING, 0, e->pos);
        engine_push_locked(e, EV_SEEK_DONE, 0, e->pos);
        pthread_cond_signal(&e->cond);
    }
    pthread_mutex_unlock(&e->lock);
}

static void engine_reset(Engine *e) {
    pthread_mutex_lock(&e->lock);
    e->state = ST_IDLE;
    e->prepare_due = 0;
    e->count = 0;
    e->pos = e->duration = e->start_at = 0;
    pthread_mutex_unlock(&e->lock);
}

static void engine_set_speed(Engine *e, double speed) {
    pthread_mutex_lock(&e->lock);
    e->pos = engine_position_locked(e);
    e->since = engine_now();
    e->speed = speed > 0 ? speed : 1.0;
    pthread_cond_signal(&e->cond);
    pthread_mutex_unlock(&e->lock);
}

static void engine_set_start(Engine *e, long long ms) {
    pthread_mutex_lock(&e->lock);
    e->start_at = ms;
    pthread_mutex_unlock(&e->lock);
}

static long long engine_position(Engine *e) {
    pthread_mutex_lock(&e->lock);
    long long p = engine_loaded(e) ? engine_position_locked(e) : -1;
    pthread_mutex_unlock(&e->lock);
    return p;
}

static long long engine_duration(Engine *e) {
    pthread_mutex_lock(&e->lock);
    long long d = engine_loaded(e) ? e->duration : -1;
    pthread_mutex_unlock(&e->lock);
    return d;
}

static int engine_playing(Engine *e) {
    pthread_mutex_lock(&e->lock);
    int playing = e->state == ST_STARTED;
    pthread_mutex_unlock(&e->lock);
    return playing;
}

/* ---- source check ---- */

static uint32_t be32(const unsigned char *b) {
    return (uint32_t) b[0] << 24 | (uint32_t) b[1] << 16 | (uint32_t) b[2] << 8 | b[3];
}

static uint64_t be64(const unsigned char *b) {
    return (uint64_t) be32(b) << 32 | be32(b + 4);
}

/* The movie duration in ms from the boxes in b (an mvhd, or one inside a moov), else 0. */
static long long mp4_duration(const unsigned char *b, size_t n) {
    size_t off = 0;
    while (off + 8 <= n) {
        uint64_t size = be32(b + off);
        size_t head = 8;
        if (size == 1 && off + 16 <= n) {
            size = be64(b + off + 8);
            head = 16;
        } else if (size == 0) {
            size = n - off;
        }
        if (size < head) break;
        size_t end = size > n - off ? n : off + size;
        const unsigned char *body = b + off + head;
        size_t len = end - off - head;
        if (memcmp(b + off + 4, "moov", 4) == 0) return mp4_duration(body, len);
        if (memcmp(b + off + 4, "mvhd", 4) == 0) {
            int v1 = len >= 1 && body[0] == 1;
            if (len < (v1 ? 32u : 20u)) return 0;
            uint32_t scale = be32(body + (v1 ? 20 : 12));
            uint64_t units = v1 ? be64(body + 24) : be32(body + 16);
            return scale ? (long long) (units * 1000 / scale) : 0;
        }
        off += size;
    }
    return 0;
}

static int check_file(const char *path, long long *duration) {
    if (strncmp(path, "file://", 7) == 0) path += 7;
    int fd = open(path, O_RDONLY);
    if (fd < 0) return -errno;
    unsigned char head[16];
    off_t off = 0;
    while (pread(fd, head, 16, off) >= 8) {  /* top-level boxes, to the moov */
        uint64_t size = be32(head);
        if (size == 1) size = be64(head + 8);
        if (size < 8) break;
        if (memcmp(head + 4, "moov", 4) == 0) {
            size_t len = size > (1 << 20) ? (1 << 20) : size;
            unsigned char *moov = malloc(len);
            ssize_t got = pread(fd, moov, len, off);
            if (got > 0) *duration = mp4_duration(moov, got);
            free(moov);
            break;
        }
        off += size;
    }
    close(fd);
    return 0;
}

static int http_connect(const char *host, const char *port) {
    struct addrinfo hints = {0}, *res, *ai;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) return -EHOSTUNREACH;
    int err = -ECONNREFUSED;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        int fd = socket(ai->ai_family, ai->ai_socktype | SOCK_NONBLOCK, ai->ai_protocol);
        if (fd < 0) continue;
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) != 0 && errno == EINPROGRESS) {
            struct pollfd p = {fd, POLLOUT, 0};
            int soerr = ETIMEDOUT;
            socklen_t len = sizeof(soerr);
            if (poll(&p, 1, ENGINE_TIMEOUT_MS) == 1) getsockopt(fd, SOL_SOCKET, SO_ERROR, &soerr, &len);
            errno = soerr;
        } else {
            errno = 0;
        }
        if (errno == 0) {
            fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) & ~O_NONBLOCK);
            struct timeval t = {ENGINE_TIMEOUT_MS / 1000, 0};
            setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &t, sizeof(t));
            setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &t, sizeof(t));
            freeaddrinfo(res);
            return fd;
        }
        err = -errno;
        close(fd);
    }
    freeaddrinfo(res);
    return err;
}

/* GETs the first bytes of an http URL (its status goes to *status); an https URL only has its TLS
 * server checked. */
static int check_http(const char *url, long long *duration, int *status) {
    int https = strncmp(url, "https://", 8) == 0;
    const char *rest = url + (https ? 8 : 7);
    char host[256], port[8];
    size_t n;
    if (*rest == '[') {
        n = strcspn(rest, "]");
        snprintf(host, sizeof(host), "%.*s", (int) (n - 1), rest + 1);
        rest += n + (rest[n] == ']');
    } else {
        n = strcspn(rest, ":/?#");
        snprintf(host, sizeof(host), "%.*s", (int) n, rest);
        rest += n;
    }
    snprintf(port, sizeof(port), "%s", https ? "443" : "80");
    if (*rest == ':') {
        n = strcspn(rest + 1, "/?#");
        snprintf(port, sizeof(port), "%.*s", (int) n, rest + 1);
        rest += n + 1;
    }
    int fd = http_connect(host, port);
    if (fd < 0) return fd;
    if (https) {  /* a TLS 1.2 ClientHello: a TLS server answers with a handshake or an alert record */
        static const unsigned char hello[50] = {0x16, 3, 1, 0, 45, 1, 0, 0, 41, 3, 3, [43] = 0, 0, 2, 0xc0, 0x2f, 1, 0};
        unsigned char answer = 0;
        struct timeval t = {1, 0};  /* a TLS server answers at once; a plain one waits for a request line */
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &t, sizeof(t));
        int tls = send(fd, hello, sizeof(hello), MSG_NOSIGNAL) == sizeof(hello) && recv(fd, &answer, 1, 0) == 1
                  && (answer == 0x15 || answer == 0x16);
        close(fd);
        return tls ? 0 : -EPROTO;
    }
    char request[4096];
    int len = snprintf(request, sizeof(request),
                       "GET %s%.*s HTTP/1.0\r\nHost: %s:%s\r\nRange: bytes=0-%d\r\nConnection: close\r\n\r\n",
                       *rest == '/' ? "" : "/", (int) strcspn(rest, "#"), rest, host, port, ENGINE_HEAD_BYTES - 1);
    if (send(fd, request, len, MSG_NOSIGNAL) != len) {
        close(fd);
        return -EIO;
    }
    size_t cap = ENGINE_HEAD_BYTES + 8192, got = 0;
    unsigned char *buf = malloc(cap + 1);
    ssize_t r;
    while (got < cap && (r = recv(fd, buf + got, cap - got, 0)) > 0) got += r;
    close(fd);
    buf[got] = 0;
    int code = 0;
    if (sscanf((char *) buf, "HTTP/%*d.%*d %d", &code) != 1) {
        free(buf);
        return -EIO;
    }
    *status = code;
    char *body = strstr((char *) buf, "\r\n\r\n");
    if (code < 400 && body != NULL) *duration = mp4_duration((unsigned char *) body + 4, got - (body + 4 - (char *) buf));
    free(buf);
    if (code == 403) return FFERRTAG(0xF8, '4', '0', '3');
    if (code == 404) return FFERRTAG(0xF8, '4', '0', '4');
    if (code >= 500) return FFERRTAG(0xF8, '5', 'X', 'X');
    if (code >= 400) return FFERRTAG(0xF8, '4', 'X', 'X');
    return 0;
}

static int is_net_url(const char *url) {
    return strncmp(url, "http://", 7) == 0 || strncmp(url, "https://", 8) == 0;
}

static int check_url(const char *url, long long *duration, int *status) {
    return is_net_url(url) ? check_http(url, duration, status) : check_file(url, duration);
}

static inline int engine_preparing(Engine *e) {
    pthread_mutex_lock(&e->lock);
    int preparing = e->state == ST_PREPARING && !e->quit;
    pthread_mutex_unlock(&e->lock);
    return preparing;
}
