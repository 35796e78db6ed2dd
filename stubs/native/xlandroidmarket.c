/*
 * libxlandroidmarket.so - replacement for the outside native download engine that
 * com.cyvolio.appmarket.downloadengine.DownloadEngine loads (xldpcommon, xldpengine and
 * xlandroidmarket; every native of the class lives here, the other two libraries only exist so
 * that System.loadLibrary succeeds). Written from the Java callers (see shared/notes/B.md 1b), not
 * from the original library.
 *
 * What it does:
 *  - tasks are plain HTTP/1.1 GET downloads (redirects followed, Referer sent, Range resume) run
 *    on one thread per task into <dir>/<name>.td, renamed to <name> when complete;
 *  - at most etmSetConcurrentTaskNum tasks run, the others wait in state 0;
 *  - states and file names reach Java as the contract says: a download thread queues the event
 *    and calls DownloadEngine.sendMessage(cb, taskId, 1); Java then calls sendMessageHandler on
 *    its work thread, where the queue is drained into onTaskStateChangedNotify /
 *    onTaskFileNameChangedNotify;
 *  - the task store (<workDir>/etm_task_store.dat, text) survives a restart; getAllTasks reports
 *    stored tasks synchronously through addTaskItem, unfinished ones as paused (2);
 *  - host names are resolved through the JVM (java.net.InetAddress), so the JVM's resolver
 *    settings (e.g. -Djdk.net.hosts.file) apply to the engine as to the rest of the program;
 *  - getfilecid / getfilegcid: the CID (SHA-1 of the file, or of three 20 KB samples for files of
 *    60 KB and more) and GCID (SHA-1 over the SHA-1s of 256 KB+ blocks), upper-case hex;
 *  - sign-in stand-in: the member natives answer through their callbacks as "not signed in".
 *  https:// URLs are not supported (createtaskbyurl answers 4200).
 *
 * Error codes of failed tasks (onTaskStateChangedNotify state 4): 3173 disk full, 107 file not
 * creatable, 108 write failed, 130 connect failed, 131 connection lost, 132 bad response,
 * 133 too many redirects, 134 host not found, 4200 unsupported URL, 20000 + HTTP status.
 */
// link: -lpthread

#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <stdint.h>
#include <errno.h>
#include <fcntl.h>
#include <unistd.h>
#include <poll.h>
#include <time.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <arpa/inet.h>

/* ------------------------------------------------------------------ codes */
#define ST_WAIT 0
#define ST_RUN 1
#define ST_PAUSE 2
#define ST_DONE 3
#define ST_FAIL 4

#define CE_CREATE_FILE_FAILED 107
#define CE_WRITE_FILE_FAILED 108
#define CE_DISK_FULL 3173
#define CE_ILLEGAL_URL 4200
#define CE_TASK_ALREADY_EXIST 102409
#define CE_INVALID_TASK_ID 102434
#define CE_INVALID_TASK_STATE 102436
#define CE_INVALID_URL 102439
#define ERR_CONNECT 130
#define ERR_LOST 131
#define ERR_RESPONSE 132
#define ERR_REDIRECTS 133
#define ERR_HOST 134
#define ERR_HTTP_BASE 20000
#define STOPPED (-1)

#define ETM_NT_NONE 0

/* ------------------------------------------------------------------ JNI ids */
static JavaVM *g_vm;
static jobject g_self;              /* global ref to the DownloadEngine */
static jclass g_taskInfoClass, g_dlInfoClass, g_inetClass, g_stringClass;
static jfieldID f_mTaskId, f_mFileName, f_mTaskInfo;
static jfieldID f_ti_mFileName, f_ti_mFileSize, f_ti_mDownloadedSize;
static jfieldID f_di_mDownloadSpeed, f_di_mDownloadedDlBytes;
static jmethodID m_di_init, m_inet_getByName, m_inet_getHostAddress, m_string_init_bytes;
static jmethodID m_addTaskItem, m_onTaskStateChangedNotify, m_onTaskFileNameChangedNotify,
        m_onNetworkChangedNotify, m_onEventNotify, m_loginCallBackNotify, m_logoutCallBackNotify,
        m_pingCallBackNotify, m_refreshCallBackNotify, m_reportDownloadfileCallback, m_sendMessage;

/* ------------------------------------------------------------------ tasks */
struct task {
    int id;
    int state;
    long long total;        /* -1 = unknown */
    long long done;
    long long err;
    char *url, *dir, *name, *ref;
    /* download thread */
    int running;            /* thread alive */
    int stop;               /* stop requested */
    int sock;               /* socket being read, -1 if none */
    long long run_start_done;
    long long run_start_ms;
    long long poll_ms, poll_done;
};

struct event {
    int id, kind;           /* kind 0: state change, 1: file name change */
    int state;
    long long err;
    char *name;
    struct event *next;
};

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
static struct task **g_tasks;
static int g_ntasks, g_cap;
static int g_next_id = 1;
static int g_max_running = 1;
static int g_net_type = 0x80000;
static char *g_work_dir, *g_download_path, *g_backup_path;
static struct event *g_ev_head, *g_ev_tail;

static char *xstrdup(const char *s) { return strdup(s ? s : ""); }

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static char *join_path(const char *dir, const char *name, const char *suffix) {
    size_t n = strlen(dir) + strlen(name) + strlen(suffix) + 2;
    char *p = malloc(n);
    int slash = strlen(dir) > 0 && dir[strlen(dir) - 1] != '/';
    snprintf(p, n, "%s%s%s%s", dir, slash ? "/" : "", name, suffix);
    return p;
}

static void mkdirs(const char *path) {
    char *p = xstrdup(path);
    for (char *s = p + 1; *s; s++) {
        if (*s == '/') { *s = 0; mkdir(p, 0755); *s = '/'; }
    }
    mkdir(p, 0755);
    free(p);
}

static struct task *find_task(int id) {
    for (int i = 0; i < g_ntasks; i++) if (g_tasks[i]->id == id) return g_tasks[i];
    return NULL;
}

static void free_task(struct task *t) {
    free(t->url); free(t->dir); free(t->name); free(t->ref); free(t);
}

static void add_task(struct task *t) {
    if (g_ntasks == g_cap) {
        g_cap = g_cap ? g_cap * 2 : 16;
        g_tasks = realloc(g_tasks, sizeof(*g_tasks) * g_cap);
    }
    g_tasks[g_ntasks++] = t;
}

static void remove_task(struct task *t) {
    for (int i = 0; i < g_ntasks; i++) {
        if (g_tasks[i] == t) {
            memmove(g_tasks + i, g_tasks + i + 1, sizeof(*g_tasks) * (g_ntasks - i - 1));
            g_ntasks--;
            return;
        }
    }
}

/* ------------------------------------------------------------------ store */
static void put_escaped(FILE *f, const char *s) {
    for (; *s; s++) {
        if (*s == '\\') fputs("\\\\", f);
        else if (*s == '\t') fputs("\\t", f);
        else if (*s == '\n') fputs("\\n", f);
        else if (*s == '\r') fputs("\\r", f);
        else fputc(*s, f);
    }
}

static char *unescape(const char *s) {
    char *out = malloc(strlen(s) + 1), *o = out;
    for (; *s; s++) {
        if (*s == '\\' && s[1]) {
            s++;
            *o++ = *s == 't' ? '\t' : *s == 'n' ? '\n' : *s == 'r' ? '\r' : *s;
        } else *o++ = *s;
    }
    *o = 0;
    return out;
}

static void write_store_file(const char *path) {
    char *tmp = malloc(strlen(path) + 5);
    sprintf(tmp, "%s.tmp", path);
    FILE *f = fopen(tmp, "w");
    if (!f) { free(tmp); return; }
    fprintf(f, "next_id\t%d\n", g_next_id);
    for (int i = 0; i < g_ntasks; i++) {
        struct task *t = g_tasks[i];
        /* a running or waiting task is stored as paused: after a restart it waits to be resumed */
        int st = (t->state == ST_RUN || t->state == ST_WAIT) ? ST_PAUSE : t->state;
        fprintf(f, "%d\t%d\t%lld\t%lld\t%lld\t", t->id, st, t->total, t->done, t->err);
        put_escaped(f, t->url); fputc('\t', f);
        put_escaped(f, t->dir); fputc('\t', f);
        put_escaped(f, t->name); fputc('\t', f);
        put_escaped(f, t->ref); fputc('\n', f);
    }
    fflush(f);
    fsync(fileno(f));
    fclose(f);
    rename(tmp, path);
    free(tmp);
}

/* called with g_lock held */
static void save_store(void) {
    if (!g_work_dir) return;
    char *path = join_path(g_work_dir, "etm_task_store.dat", "");
    write_store_file(path);
    free(path);
    if (g_backup_path && *g_backup_path) {
        char *dir = xstrdup(g_backup_path);
        char *slash = strrchr(dir, '/');
        if (slash) { *slash = 0; mkdirs(dir); }
        free(dir);
        write_store_file(g_backup_path);
    }
}

static long long file_size(const char *path) {
    struct stat st;
    return stat(path, &st) == 0 ? (long long) st.st_size : -1;
}

static void load_store(void) {
    char *path = join_path(g_work_dir, "etm_task_store.dat", "");
    FILE *f = fopen(path, "r");
    free(path);
    if (!f) return;
    char *line = NULL;
    size_t cap = 0;
    ssize_t n;
    while ((n = getline(&line, &cap, f)) > 0) {
        if (line[n - 1] == '\n') line[--n] = 0;
        char *fields[9];
        int nf = 0;
        char *s = line;
        fields[nf++] = s;
        for (; *s && nf < 9; s++) {
            if (*s == '\\' && s[1]) { s++; continue; }
            if (*s == '\t') { *s = 0; fields[nf++] = s + 1; }
        }
        if (nf == 2 && strcmp(fields[0], "next_id") == 0) { g_next_id = atoi(fields[1]); continue; }
        if (nf != 9) continue;
        struct task *t = calloc(1, sizeof(*t));
        t->id = atoi(fields[0]);
        t->state = atoi(fields[1]);
        t->total = atoll(fields[2]);
        t->done = atoll(fields[3]);
        t->err = atoll(fields[4]);
        t->url = unescape(fields[5]);
        t->dir = unescape(fields[6]);
        t->name = unescape(fields[7]);
        t->ref = unescape(fields[8]);
        t->sock = -1;
        if (t->state != ST_DONE && t->state != ST_FAIL) t->state = ST_PAUSE;
        /* the bytes on disk are what a resume continues from */
        char *td = join_path(t->dir, t->name, t->state == ST_DONE ? "" : ".td");
        long long sz = file_size(td);
        free(td);
        t->done = sz < 0 ? 0 : sz;
        if (t->id >= g_next_id) g_next_id = t->id + 1;
        add_task(t);
    }
    free(line);
    fclose(f);
}

/* ------------------------------------------------------------------ events */
/* called with g_lock held */
static void queue_event(int id, int kind, int state, long long err, const char *name) {
    struct event *e = calloc(1, sizeof(*e));
    e->id = id; e->kind = kind; e->state = state; e->err = err;
    e->name = name ? xstrdup(name) : NULL;
    if (g_ev_tail) g_ev_tail->next = e; else g_ev_head = e;
    g_ev_tail = e;
}

/* asks Java to call sendMessageHandler on its work thread; not with g_lock held */
static void post_events(JNIEnv *env, int taskId) {
    if (g_self && env) {
        (*env)->CallVoidMethod(env, g_self, m_sendMessage, 1, taskId, 1);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
}

/* ------------------------------------------------------------------ http */
struct conn {
    int fd;
    char buf[65536];
    size_t pos, len;
    struct task *t;
};

static int conn_fill(struct conn *c) {
    if (c->t->stop) return STOPPED;
    struct pollfd p = { c->fd, POLLIN, 0 };
    int r = poll(&p, 1, 30000);
    if (c->t->stop) return STOPPED;
    if (r <= 0) return ERR_LOST;
    ssize_t n = recv(c->fd, c->buf, sizeof(c->buf), 0);
    if (c->t->stop) return STOPPED;
    if (n < 0) return ERR_LOST;
    if (n == 0) return 1;   /* end of stream */
    c->pos = 0;
    c->len = (size_t) n;
    return 0;
}

/* reads one CRLF line (without it) into out; 0 ok, 1 eof, else error */
static int conn_line(struct conn *c, char *out, size_t max) {
    size_t o = 0;
    for (;;) {
        if (c->pos == c->len) {
            int r = conn_fill(c);
            if (r) return r == 1 && o ? 0 : r;
        }
        char ch = c->buf[c->pos++];
        if (ch == '\n') break;
        if (ch != '\r' && o + 1 < max) out[o++] = ch;
    }
    out[o] = 0;
    return 0;
}

static int resolve(JNIEnv *env, const char *host, int port, struct sockaddr_storage *sa, socklen_t *len) {
    memset(sa, 0, sizeof(*sa));
    struct sockaddr_in *s4 = (struct sockaddr_in *) sa;
    struct sockaddr_in6 *s6 = (struct sockaddr_in6 *) sa;
    char addr[128] = "";
    if (inet_pton(AF_INET, host, &s4->sin_addr) == 1 || !env) {
        snprintf(addr, sizeof(addr), "%s", host);
    } else {
        jstring jh = (*env)->NewStringUTF(env, host);
        jobject ia = (*env)->CallStaticObjectMethod(env, g_inetClass, m_inet_getByName, jh);
        (*env)->DeleteLocalRef(env, jh);
        if ((*env)->ExceptionCheck(env) || !ia) { (*env)->ExceptionClear(env); return ERR_HOST; }
        jstring ja = (*env)->CallObjectMethod(env, ia, m_inet_getHostAddress);
        (*env)->DeleteLocalRef(env, ia);
        if ((*env)->ExceptionCheck(env) || !ja) { (*env)->ExceptionClear(env); return ERR_HOST; }
        const char *a = (*env)->GetStringUTFChars(env, ja, NULL);
        snprintf(addr, sizeof(addr), "%s", a);
        (*env)->ReleaseStringUTFChars(env, ja, a);
        (*env)->DeleteLocalRef(env, ja);
    }
    char *pct = strchr(addr, '%');
    if (pct) *pct = 0;
    if (inet_pton(AF_INET, addr, &s4->sin_addr) == 1) {
        s4->sin_family = AF_INET; s4->sin_port = htons(port); *len = sizeof(*s4);
        return 0;
    }
    if (inet_pton(AF_INET6, addr, &s6->sin6_addr) == 1) {
        s6->sin6_family = AF_INET6; s6->sin6_port = htons(port); *len = sizeof(*s6);
        return 0;
    }
    return ERR_HOST;
}

/* splits http://host[:port]/path; returns 0 or CE_ILLEGAL_URL */
static int parse_url(const char *url, char *host, size_t hmax, int *port, char *path, size_t pmax) {
    if (strncasecmp(url, "http://", 7) != 0) return CE_ILLEGAL_URL;
    const char *h = url + 7;
    const char *slash = strchr(h, '/');
    const char *q = strchr(h, '?');
    if (q && (!slash || q < slash)) slash = q;
    size_t hl = slash ? (size_t)(slash - h) : strlen(h);
    if (hl == 0 || hl >= hmax) return CE_ILLEGAL_URL;
    memcpy(host, h, hl);
    host[hl] = 0;
    char *at = strrchr(host, '@');
    if (at) memmove(host, at + 1, strlen(at + 1) + 1);
    *port = 80;
    if (host[0] == '[') {
        char *e = strchr(host, ']');
        if (!e) return CE_ILLEGAL_URL;
        if (e[1] == ':') *port = atoi(e + 2);
        *e = 0;
        memmove(host, host + 1, strlen(host));
    } else {
        char *colon = strchr(host, ':');
        if (colon) { *port = atoi(colon + 1); *colon = 0; }
    }
    if (*port <= 0 || *port > 65535 || !host[0]) return CE_ILLEGAL_URL;
    snprintf(path, pmax, "%s%s", (slash && *slash == '/') ? "" : "/", slash ? slash : "");
    return 0;
}

static int connect_to(JNIEnv *env, struct task *t, const char *host, int port) {
    struct sockaddr_storage sa;
    socklen_t salen;
    int r = resolve(env, host, port, &sa, &salen);
    if (r) return r;
    int fd = socket(sa.ss_family, SOCK_STREAM | SOCK_CLOEXEC, 0);
    if (fd < 0) return ERR_CONNECT;
    int fl = fcntl(fd, F_GETFL);
    fcntl(fd, F_SETFL, fl | O_NONBLOCK);
    pthread_mutex_lock(&g_lock);
    if (t->stop) { pthread_mutex_unlock(&g_lock); close(fd); return STOPPED; }
    t->sock = fd;
    pthread_mutex_unlock(&g_lock);
    if (connect(fd, (struct sockaddr *) &sa, salen) < 0 && errno != EINPROGRESS) return ERR_CONNECT;
    struct pollfd p = { fd, POLLOUT, 0 };
    if (poll(&p, 1, 15000) <= 0) return t->stop ? STOPPED : ERR_CONNECT;
    int soerr = 0;
    socklen_t sl = sizeof(soerr);
    getsockopt(fd, SOL_SOCKET, SO_ERROR, &soerr, &sl);
    if (t->stop) return STOPPED;
    if (soerr) return ERR_CONNECT;
    fcntl(fd, F_SETFL, fl);
    return 0;
}

static void close_sock(struct task *t) {
    pthread_mutex_lock(&g_lock);
    if (t->sock >= 0) { close(t->sock); t->sock = -1; }
    pthread_mutex_unlock(&g_lock);
}

static int send_all(int fd, const char *s, size_t n) {
    while (n) {
        ssize_t w = send(fd, s, n, MSG_NOSIGNAL);
        if (w <= 0) return ERR_LOST;
        s += w; n -= (size_t) w;
    }
    return 0;
}

static int write_all(int fd, const char *s, size_t n) {
    while (n) {
        ssize_t w = write(fd, s, n);
        if (w < 0) return errno == ENOSPC ? CE_DISK_FULL : CE_WRITE_FILE_FAILED;
        s += w; n -= (size_t) w;
    }
    return 0;
}

static void add_done(struct task *t, long long n) {
    pthread_mutex_lock(&g_lock);
    t->done += n;
    pthread_mutex_unlock(&g_lock);
}

/* one download attempt; 0 = complete (renamed), STOPPED, or an error code */
static int http_fetch(JNIEnv *env, struct task *t, struct conn *c) {
    char *url = xstrdup(t->url);
    char *td = join_path(t->dir, t->name, ".td");
    char *final = join_path(t->dir, t->name, "");
    char host[256], path[8192], line[8192];
    int port, rc = 0, redirects = 0, fd = -1, no_range = 0;

    for (;;) {
        rc = parse_url(url, host, sizeof(host), &port, path, sizeof(path));
        if (rc) break;
        long long offset = no_range ? 0 : file_size(td);
        if (offset < 0) offset = 0;
        if (t->total > 0 && offset > t->total) offset = 0;

        rc = connect_to(env, t, host, port);
        if (rc) break;
        c->fd = t->sock; c->pos = c->len = 0;

        char req[16384];
        int n = snprintf(req, sizeof(req),
                "GET %s HTTP/1.1\r\nHost: %s%s%.0d\r\nUser-Agent: XLAndroidMarket/1.0\r\nAccept: */*\r\n"
                "Connection: close\r\n", path, host, port != 80 ? ":" : "", port != 80 ? port : 0);
        if (t->ref && *t->ref) n += snprintf(req + n, sizeof(req) - n, "Referer: %s\r\n", t->ref);
        if (offset > 0) n += snprintf(req + n, sizeof(req) - n, "Range: bytes=%lld-\r\n", offset);
        n += snprintf(req + n, sizeof(req) - n, "\r\n");
        if ((rc = send_all(c->fd, req, (size_t) n))) break;

        /* status line and headers */
        if ((rc = conn_line(c, line, sizeof(line)))) { if (rc == 1) rc = ERR_RESPONSE; break; }
        int status = 0;
        if (sscanf(line, "HTTP/%*d.%*d %d", &status) != 1) { rc = ERR_RESPONSE; break; }
        long long clen = -1, range_total = -1;
        int chunked = 0;
        char location[8192] = "";
        for (;;) {
            if ((rc = conn_line(c, line, sizeof(line)))) { if (rc == 1) rc = ERR_RESPONSE; break; }
            if (!line[0]) break;
            char *v = strchr(line, ':');
            if (!v) continue;
            *v++ = 0;
            while (*v == ' ' || *v == '\t') v++;
            if (!strcasecmp(line, "Content-Length")) clen = atoll(v);
            else if (!strcasecmp(line, "Transfer-Encoding") && strcasestr(v, "chunked")) chunked = 1;
            else if (!strcasecmp(line, "Location")) snprintf(location, sizeof(location), "%s", v);
            else if (!strcasecmp(line, "Content-Range")) {
                char *sl = strchr(v, '/');
                if (sl && sl[1] != '*') range_total = atoll(sl + 1);
            }
        }
        if (rc) break;

        if ((status == 301 || status == 302 || status == 303 || status == 307 || status == 308) && location[0]) {
            close_sock(t);
            if (++redirects > 8) { rc = ERR_REDIRECTS; break; }
            char *next;
            if (strstr(location, "://")) next = xstrdup(location);
            else {
                size_t m = strlen(host) + strlen(location) + 32;
                next = malloc(m);
                if (location[0] == '/')
                    snprintf(next, m, "http://%s%s%.0d%s", host, port != 80 ? ":" : "", port != 80 ? port : 0, location);
                else {
                    char base[8192];
                    snprintf(base, sizeof(base), "%s", path);
                    char *q = strchr(base, '?'); if (q) *q = 0;
                    char *ls = strrchr(base, '/'); if (ls) ls[1] = 0;
                    m += strlen(base);
                    next = realloc(next, m);
                    snprintf(next, m, "http://%s%s%.0d%s%s", host, port != 80 ? ":" : "", port != 80 ? port : 0, base, location);
                }
            }
            free(url);
            url = next;
            continue;
        }
        if (status == 416 && offset > 0) {
            close_sock(t);
            if (t->total > 0 && offset == t->total) { rc = 0; goto complete; }
            no_range = 1;           /* the partial file does not fit: fetch it again */
            continue;
        }
        if (status != 200 && status != 206) { rc = ERR_HTTP_BASE + status; break; }
        if (status == 200) offset = 0;

        long long total = status == 206 ? range_total : (clen >= 0 ? clen : -1);
        if (status == 206 && total < 0 && clen >= 0) total = offset + clen;
        fd = open(td, O_WRONLY | O_CREAT | O_CLOEXEC | (offset == 0 ? O_TRUNC : 0), 0644);
        if (fd < 0) { rc = CE_CREATE_FILE_FAILED; break; }
        if (offset > 0 && lseek(fd, offset, SEEK_SET) < 0) { rc = CE_WRITE_FILE_FAILED; break; }
        pthread_mutex_lock(&g_lock);
        t->done = offset;
        t->total = total;
        t->run_start_done = offset;
        t->run_start_ms = now_ms();
        save_store();
        pthread_mutex_unlock(&g_lock);

        struct statvfs vs;
        if (total > 0 && statvfs(t->dir, &vs) == 0 &&
                (long long) vs.f_bavail * (long long) vs.f_frsize < total - offset) {
            rc = CE_DISK_FULL;
            break;
        }

        /* body */
        long long got = 0;
        if (chunked) {
            for (;;) {
                if ((rc = conn_line(c, line, sizeof(line)))) { if (rc == 1) rc = ERR_LOST; break; }
                long long csz = strtoll(line, NULL, 16);
                if (csz <= 0) break;
                while (csz > 0) {
                    if (c->pos == c->len && (rc = conn_fill(c))) { if (rc == 1) rc = ERR_LOST; break; }
                    size_t k = c->len - c->pos;
                    if ((long long) k > csz) k = (size_t) csz;
                    if ((rc = write_all(fd, c->buf + c->pos, k))) break;
                    c->pos += k; csz -= k; got += k;
                    add_done(t, k);
                }
                if (rc) break;
                if ((rc = conn_line(c, line, sizeof(line)))) { if (rc == 1) rc = ERR_LOST; break; }
            }
            if (rc) break;
        } else {
            for (;;) {
                if (clen >= 0 && got >= clen) break;
                if (c->pos == c->len) {
                    rc = conn_fill(c);
                    if (rc == 1) { rc = clen >= 0 ? ERR_LOST : 0; break; }
                    if (rc) break;
                }
                size_t k = c->len - c->pos;
                if (clen >= 0 && (long long) k > clen - got) k = (size_t)(clen - got);
                if ((rc = write_all(fd, c->buf + c->pos, k))) break;
                c->pos += k; got += k;
                add_done(t, k);
            }
            if (rc) break;
        }
        close_sock(t);
        if (fsync(fd) < 0 && errno == ENOSPC) { rc = CE_DISK_FULL; break; }
        close(fd);
        fd = -1;
        if (total > 0 && file_size(td) != total) { rc = ERR_LOST; break; }
complete:
        if (rename(td, final) != 0) { rc = CE_WRITE_FILE_FAILED; break; }
        pthread_mutex_lock(&g_lock);
        t->done = file_size(final);
        t->total = t->done;
        pthread_mutex_unlock(&g_lock);
        rc = 0;
        break;
    }
    if (fd >= 0) close(fd);
    close_sock(t);
    free(url); free(td); free(final);
    return t->stop ? STOPPED : rc;
}

static void schedule(JNIEnv *env);

static void *task_thread(void *arg) {
    struct task *t = arg;
    JNIEnv *env = NULL;
    if (g_vm) (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
    struct conn *c = malloc(sizeof(*c));
    c->t = t;
    int rc, tries = 0;
    for (;;) {
        rc = http_fetch(env, t, c);
        /* a lost connection is resumed from where it stopped, a few times */
        if ((rc == ERR_LOST || rc == ERR_CONNECT) && ++tries < 3 && !t->stop) { sleep(1); continue; }
        break;
    }
    free(c);
    int id = t->id;
    pthread_mutex_lock(&g_lock);
    if (rc != STOPPED && !t->stop) {
        t->state = rc == 0 ? ST_DONE : ST_FAIL;
        t->err = rc;
        save_store();
        queue_event(id, 0, t->state, rc, NULL);
    }
    t->running = 0;
    int stopped = t->stop;
    pthread_cond_broadcast(&g_cond);
    pthread_mutex_unlock(&g_lock);
    /* t may be freed from here on (destroytask) */
    if (!stopped) {
        post_events(env, id);
        schedule(env);
    }
    if (g_vm && env) (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* called with g_lock held */
static int start_task(struct task *t) {
    t->state = ST_RUN;
    t->stop = 0;
    t->running = 1;
    t->sock = -1;
    t->poll_ms = 0;
    t->run_start_ms = now_ms();
    t->run_start_done = t->done;
    pthread_t th;
    pthread_attr_t at;
    pthread_attr_init(&at);
    pthread_attr_setdetachstate(&at, PTHREAD_CREATE_DETACHED);
    if (pthread_create(&th, &at, task_thread, t) != 0) {
        t->running = 0;
        t->state = ST_FAIL;
        t->err = CE_CREATE_FILE_FAILED;
    }
    pthread_attr_destroy(&at);
    queue_event(t->id, 0, t->state, t->state == ST_FAIL ? t->err : 0, NULL);
    return t->id;
}

/* starts waiting tasks, oldest first, while there is a free slot */
static void schedule(JNIEnv *env) {
    int posted = 0;
    pthread_mutex_lock(&g_lock);
    for (;;) {
        int running = 0;
        struct task *next = NULL;
        for (int i = 0; i < g_ntasks; i++) {
            struct task *t = g_tasks[i];
            if (t->state == ST_RUN) running++;
            else if (t->state == ST_WAIT && (!next || t->id < next->id)) next = t;
        }
        if (!next || running >= g_max_running) break;
        posted = start_task(next);
    }
    pthread_mutex_unlock(&g_lock);
    if (posted) post_events(env, posted);
}

/* stops the task's thread and waits for it; called with g_lock held */
static void stop_thread(struct task *t) {
    if (!t->running) return;
    t->stop = 1;
    if (t->sock >= 0) shutdown(t->sock, SHUT_RDWR);
    while (t->running) pthread_cond_wait(&g_cond, &g_lock);
    t->stop = 0;
}

static char *jstr(JNIEnv *env, jstring s) {
    if (!s) return xstrdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = xstrdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

#define DE(name) Java_com_cyvolio_appmarket_downloadengine_DownloadEngine_##name

/* ------------------------------------------------------------------ natives: engine */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static jclass global_class(JNIEnv *env, const char *name) {
    jclass c = (*env)->FindClass(env, name);
    if (!c) return NULL;
    jclass g = (*env)->NewGlobalRef(env, c);
    (*env)->DeleteLocalRef(env, c);
    return g;
}

JNIEXPORT void JNICALL DE(initIDs)(JNIEnv *env, jclass cls) {
    f_mTaskId = (*env)->GetFieldID(env, cls, "mTaskId", "I");
    f_mFileName = (*env)->GetFieldID(env, cls, "mFileName", "Ljava/lang/String;");
    f_mTaskInfo = (*env)->GetFieldID(env, cls, "mTaskInfo", "Lcom/cyvolio/appmarket/downloadengine/TaskInfo;");
    g_taskInfoClass = global_class(env, "com/cyvolio/appmarket/downloadengine/TaskInfo");
    g_dlInfoClass = global_class(env, "com/cyvolio/appmarket/downloadengine/TaskDownloadingInfo");
    g_inetClass = global_class(env, "java/net/InetAddress");
    g_stringClass = global_class(env, "java/lang/String");
    if (!g_taskInfoClass || !g_dlInfoClass || !g_inetClass || !g_stringClass) return;
    f_ti_mFileName = (*env)->GetFieldID(env, g_taskInfoClass, "mFileName", "Ljava/lang/String;");
    f_ti_mFileSize = (*env)->GetFieldID(env, g_taskInfoClass, "mFileSize", "J");
    f_ti_mDownloadedSize = (*env)->GetFieldID(env, g_taskInfoClass, "mDownloadedSize", "J");
    m_di_init = (*env)->GetMethodID(env, g_dlInfoClass, "<init>", "()V");
    f_di_mDownloadSpeed = (*env)->GetFieldID(env, g_dlInfoClass, "mDownloadSpeed", "I");
    f_di_mDownloadedDlBytes = (*env)->GetFieldID(env, g_dlInfoClass, "mDownloadedDlBytes", "J");
    m_inet_getByName = (*env)->GetStaticMethodID(env, g_inetClass, "getByName", "(Ljava/lang/String;)Ljava/net/InetAddress;");
    m_inet_getHostAddress = (*env)->GetMethodID(env, g_inetClass, "getHostAddress", "()Ljava/lang/String;");
    m_string_init_bytes = (*env)->GetMethodID(env, g_stringClass, "<init>", "([BLjava/lang/String;)V");
    m_addTaskItem = (*env)->GetMethodID(env, cls, "addTaskItem",
            "(IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;JJLjava/lang/String;Ljava/lang/String;ZZIZJJJ)I");
    m_onTaskStateChangedNotify = (*env)->GetMethodID(env, cls, "onTaskStateChangedNotify", "(IIJ)I");
    m_onTaskFileNameChangedNotify = (*env)->GetMethodID(env, cls, "onTaskFileNameChangedNotify", "(ILjava/lang/String;)I");
    m_onNetworkChangedNotify = (*env)->GetMethodID(env, cls, "onNetworkChangedNotify", "(II)I");
    m_onEventNotify = (*env)->GetMethodID(env, cls, "onEventNotify", "(II)I");
    m_loginCallBackNotify = (*env)->GetMethodID(env, cls, "loginCallBackNotify",
            "(IIIIIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I");
    m_logoutCallBackNotify = (*env)->GetMethodID(env, cls, "logoutCallBackNotify", "(II)I");
    m_pingCallBackNotify = (*env)->GetMethodID(env, cls, "pingCallBackNotify", "(II)I");
    m_refreshCallBackNotify = (*env)->GetMethodID(env, cls, "refreshCallBackNotify", "(IIIIIILjava/lang/String;)I");
    m_reportDownloadfileCallback = (*env)->GetMethodID(env, cls, "reportDownloadfileCallback", "(IIJ)V");
    m_sendMessage = (*env)->GetMethodID(env, cls, "sendMessage", "(III)V");
}

JNIEXPORT jint JNICALL DE(init)(JNIEnv *env, jobject thiz, jobject context, jobject self,
        jstring workDir, jstring vipCookie, jint ddt, jint thr) {
    pthread_mutex_lock(&g_lock);
    if (g_self) (*env)->DeleteGlobalRef(env, g_self);
    g_self = (*env)->NewGlobalRef(env, self ? self : thiz);
    free(g_work_dir);
    g_work_dir = jstr(env, workDir);
    mkdirs(g_work_dir);
    for (int i = 0; i < g_ntasks; i++) free_task(g_tasks[i]);
    g_ntasks = 0;
    load_store();
    pthread_mutex_unlock(&g_lock);
    /* the only thing that tells Java the engine has started (message 1002) */
    (*env)->CallIntMethod(env, g_self, m_onNetworkChangedNotify, 0, 0);
    return 0;
}

JNIEXPORT jint JNICALL DE(uninit)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < g_ntasks; i++) {
        struct task *t = g_tasks[i];
        if (t->running) { stop_thread(t); t->state = ST_PAUSE; }
        else if (t->state == ST_WAIT) t->state = ST_PAUSE;
    }
    save_store();
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL DE(etmSetNetType)(JNIEnv *env, jobject thiz, jint type) {
    g_net_type = type;
    return 0;
}

JNIEXPORT jint JNICALL DE(etmSetConcurrentTaskNum)(JNIEnv *env, jobject thiz, jint n) {
    g_max_running = n > 0 ? n : 1;
    schedule(env);
    return 0;
}

JNIEXPORT jint JNICALL DE(etmSetTaskStoreBackupPath)(JNIEnv *env, jobject thiz, jstring path) {
    pthread_mutex_lock(&g_lock);
    free(g_backup_path);
    g_backup_path = jstr(env, path);
    save_store();
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL DE(setdownloadpath)(JNIEnv *env, jobject thiz, jstring path) {
    pthread_mutex_lock(&g_lock);
    free(g_download_path);
    g_download_path = jstr(env, path);
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL DE(getAllTasks)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_lock);
    int n = g_ntasks;
    struct task *copy = calloc(n ? n : 1, sizeof(*copy));
    for (int i = 0; i < n; i++) {
        copy[i] = *g_tasks[i];
        copy[i].name = xstrdup(g_tasks[i]->name);
        copy[i].dir = xstrdup(g_tasks[i]->dir);
        copy[i].url = xstrdup(g_tasks[i]->url);
        copy[i].ref = NULL;
    }
    pthread_mutex_unlock(&g_lock);
    for (int i = 0; i < n; i++) {
        struct task *t = &copy[i];
        int st = (t->state == ST_RUN || t->state == ST_WAIT) ? ST_PAUSE : t->state;
        jstring jn = (*env)->NewStringUTF(env, t->name);
        jstring jd = (*env)->NewStringUTF(env, t->dir);
        jstring ju = (*env)->NewStringUTF(env, t->url);
        jstring je = (*env)->NewStringUTF(env, "");
        (*env)->CallIntMethod(env, thiz, m_addTaskItem, t->id, st, jn, jd, ju,
                (jlong) t->done, (jlong)(t->total < 0 ? 0 : t->total), je, je,
                JNI_FALSE, JNI_FALSE, 0, JNI_FALSE, (jlong) 0, (jlong) t->err, (jlong) 0);
        if ((*env)->ExceptionCheck(env)) { free(t->name); free(t->dir); free(t->url); continue; }
        (*env)->DeleteLocalRef(env, jn); (*env)->DeleteLocalRef(env, jd);
        (*env)->DeleteLocalRef(env, ju); (*env)->DeleteLocalRef(env, je);
        free(t->name); free(t->dir); free(t->url);
    }
    free(copy);
    return 0;
}

JNIEXPORT jint JNICALL DE(createtaskbyurl)(JNIEnv *env, jobject thiz, jstring jurl, jstring jpath,
        jstring jname, jstring jref, jstring jhash, jboolean ignoreExist, jboolean preAlloc,
        jint resType, jboolean createResourceFile, jboolean isOriginal) {
    char *url = jstr(env, jurl), *dir = jstr(env, jpath), *name = jstr(env, jname), *ref = jstr(env, jref);
    char host[256], path[8192];
    int port, rc = 0, id = 0;
    if (parse_url(url, host, sizeof(host), &port, path, sizeof(path)) != 0)
        rc = strncasecmp(url, "https://", 8) == 0 ? CE_ILLEGAL_URL : CE_INVALID_URL;
    pthread_mutex_lock(&g_lock);
    if (!rc && !*dir) { free(dir); dir = xstrdup(g_download_path); }
    if (!rc) {
        for (int i = 0; i < g_ntasks; i++) {
            if (strcmp(g_tasks[i]->url, url) == 0) { rc = CE_TASK_ALREADY_EXIST; id = g_tasks[i]->id; break; }
        }
    }
    if (!rc && !*name) {
        /* the engine picks the name: the last path segment of the URL */
        char *p = xstrdup(path);
        char *q = strchr(p, '?'); if (q) *q = 0;
        char *last = strrchr(p, '/');
        free(name);
        name = xstrdup(last && last[1] ? last + 1 : "index.html");
        free(p);
    }
    if (!rc) {
        /* another task already downloads to this name: add a counter before the extension */
        for (int k = 1; k < 1000; k++) {
            int clash = 0;
            for (int i = 0; i < g_ntasks; i++)
                if (!strcmp(g_tasks[i]->dir, dir) && !strcmp(g_tasks[i]->name, name)) { clash = 1; break; }
            if (!clash) break;
            char *base = jstr(env, jname);
            if (!*base) { free(base); base = xstrdup(name); }
            char *dot = strrchr(base, '.');
            size_t m = strlen(base) + 16;
            char *nn = malloc(m);
            if (dot && dot != base) { *dot = 0; snprintf(nn, m, "%s(%d).%s", base, k, dot + 1); }
            else snprintf(nn, m, "%s(%d)", base, k);
            free(base);
            free(name);
            name = nn;
        }
        mkdirs(dir);
        struct stat st;
        if (stat(dir, &st) != 0 || !S_ISDIR(st.st_mode) || access(dir, W_OK) != 0) rc = CE_CREATE_FILE_FAILED;
    }
    if (!rc) {
        struct statvfs vs;
        if (statvfs(dir, &vs) == 0 && vs.f_bavail == 0) rc = CE_DISK_FULL;
    }
    struct task *t = NULL;
    if (!rc) {
        /* a .td left by an earlier task of this name belongs to nobody now */
        char *td = join_path(dir, name, ".td");
        unlink(td);
        if (createResourceFile) { int fd = open(td, O_WRONLY | O_CREAT | O_CLOEXEC, 0644); if (fd >= 0) close(fd); }
        free(td);
        t = calloc(1, sizeof(*t));
        t->id = g_next_id++;
        t->url = url; t->dir = dir; t->name = name; t->ref = ref;
        url = dir = name = ref = NULL;
        t->total = -1;
        t->sock = -1;
        add_task(t);
        id = t->id;
        if (g_net_type == ETM_NT_NONE) {
            /* no network: the task waits paused until Java resumes it */
            t->state = ST_PAUSE;
            queue_event(t->id, 0, ST_PAUSE, 0, NULL);
        } else {
            t->state = ST_WAIT;
            queue_event(t->id, 0, ST_WAIT, 0, NULL);
        }
        save_store();
    }
    jstring jfinal = t ? (*env)->NewStringUTF(env, t->name) : NULL;
    pthread_mutex_unlock(&g_lock);
    if (id) (*env)->SetIntField(env, thiz, f_mTaskId, id);
    if (jfinal) (*env)->SetObjectField(env, thiz, f_mFileName, jfinal);
    free(url); free(dir); free(name); free(ref);
    if (!rc) {
        post_events(env, id);
        schedule(env);
    }
    return rc;
}

JNIEXPORT jint JNICALL DE(createtaskbycid)(JNIEnv *env, jobject thiz, jstring peer, jstring path,
        jstring name, jstring ref, jstring hash, jboolean ignoreExist, jboolean preAlloc, jboolean isOriginal) {
    return CE_INVALID_URL;      /* only URL tasks are supported */
}

JNIEXPORT jint JNICALL DE(destroytask)(JNIEnv *env, jobject thiz, jint id, jboolean deleteFile) {
    pthread_mutex_lock(&g_lock);
    struct task *t = find_task(id);
    if (!t) { pthread_mutex_unlock(&g_lock); return 0; }   /* nothing left to destroy */
    int was_running = t->state == ST_RUN;
    stop_thread(t);
    remove_task(t);
    save_store();
    pthread_mutex_unlock(&g_lock);
    if (deleteFile) {
        const char *suffix[] = { "", ".td", ".td.cfg" };
        for (int i = 0; i < 3; i++) { char *p = join_path(t->dir, t->name, suffix[i]); unlink(p); free(p); }
    }
    free_task(t);
    if (was_running) schedule(env);
    return 0;
}

JNIEXPORT jint JNICALL DE(pausetask)(JNIEnv *env, jobject thiz, jint id) {
    pthread_mutex_lock(&g_lock);
    struct task *t = find_task(id);
    if (!t) { pthread_mutex_unlock(&g_lock); return CE_INVALID_TASK_ID; }
    if (t->state != ST_RUN && t->state != ST_WAIT) { pthread_mutex_unlock(&g_lock); return CE_INVALID_TASK_STATE; }
    stop_thread(t);
    t->state = ST_PAUSE;
    save_store();
    queue_event(id, 0, ST_PAUSE, 0, NULL);
    pthread_mutex_unlock(&g_lock);
    post_events(env, id);
    schedule(env);
    return 0;
}

JNIEXPORT jint JNICALL DE(resumetask)(JNIEnv *env, jobject thiz, jint id) {
    pthread_mutex_lock(&g_lock);
    struct task *t = find_task(id);
    if (!t) { pthread_mutex_unlock(&g_lock); return CE_INVALID_TASK_ID; }
    if (t->state != ST_PAUSE && t->state != ST_FAIL) { pthread_mutex_unlock(&g_lock); return CE_INVALID_TASK_STATE; }
    t->state = ST_WAIT;
    t->err = 0;
    queue_event(id, 0, ST_WAIT, 0, NULL);
    pthread_mutex_unlock(&g_lock);
    post_events(env, id);
    schedule(env);
    return 0;
}

JNIEXPORT jint JNICALL DE(setOriginalMode)(JNIEnv *env, jobject thiz, jint id, jint mode) {
    return 0;   /* there is only one mode: the plain download from the URL */
}

JNIEXPORT jint JNICALL DE(setHighSpeedChannelBusinessFlag)(JNIEnv *env, jobject thiz, jint a, jint b) {
    return 0;
}

JNIEXPORT jint JNICALL DE(gettaskstate)(JNIEnv *env, jobject thiz, jint id) {
    pthread_mutex_lock(&g_lock);
    struct task *t = find_task(id);
    int st = t ? t->state : -1;
    pthread_mutex_unlock(&g_lock);
    return st;
}

JNIEXPORT jint JNICALL DE(gettaskinfo)(JNIEnv *env, jobject thiz, jint id) {
    pthread_mutex_lock(&g_lock);
    struct task *t = find_task(id);
    if (!t) { pthread_mutex_unlock(&g_lock); return CE_INVALID_TASK_ID; }
    char *name = xstrdup(t->name);
    long long total = t->total < 0 ? 0 : t->total, done = t->done;
    pthread_mutex_unlock(&g_lock);
    jobject info = (*env)->GetObjectField(env, thiz, f_mTaskInfo);
    if (!info) { free(name); return CE_INVALID_TASK_ID; }
    jstring jn = (*env)->NewStringUTF(env, name);
    free(name);
    (*env)->SetObjectField(env, info, f_ti_mFileName, jn);
    (*env)->SetLongField(env, info, f_ti_mFileSize, total);
    (*env)->SetLongField(env, info, f_ti_mDownloadedSize, done);
    (*env)->DeleteLocalRef(env, jn);
    (*env)->DeleteLocalRef(env, info);
    return 0;
}

JNIEXPORT jobject JNICALL DE(getAllTaskDownloadingInfo)(JNIEnv *env, jobject thiz, jint id) {
    pthread_mutex_lock(&g_lock);
    struct task *t = find_task(id);
    if (!t) { pthread_mutex_unlock(&g_lock); return NULL; }
    long long now = now_ms(), speed = 0;
    if (t->state == ST_RUN) {
        long long base_ms = t->poll_ms ? t->poll_ms : t->run_start_ms;
        long long base_done = t->poll_ms ? t->poll_done : t->run_start_done;
        if (now > base_ms) speed = (t->done - base_done) * 1000 / (now - base_ms);
        if (speed < 0) speed = 0;
    }
    t->poll_ms = now;
    t->poll_done = t->done;
    long long done = t->done;
    pthread_mutex_unlock(&g_lock);
    jobject o = (*env)->NewObject(env, g_dlInfoClass, m_di_init);
    if (!o) return NULL;
    (*env)->SetIntField(env, o, f_di_mDownloadSpeed, (jint)(speed > 0x7fffffff ? 0x7fffffff : speed));
    (*env)->SetLongField(env, o, f_di_mDownloadedDlBytes, done);
    return o;
}

/* drains the event queue on Java's work thread */
JNIEXPORT void JNICALL DE(sendMessageHandler)(JNIEnv *env, jclass cls, jint cb, jint taskId) {
    pthread_mutex_lock(&g_lock);
    struct event *e = g_ev_head;
    g_ev_head = g_ev_tail = NULL;
    jobject self = g_self ? (*env)->NewLocalRef(env, g_self) : NULL;
    pthread_mutex_unlock(&g_lock);
    while (e) {
        struct event *next = e->next;
        if (self) {
            if (e->kind == 0) {
                (*env)->CallIntMethod(env, self, m_onTaskStateChangedNotify, e->id, e->state, (jlong) e->err);
            } else {
                jstring jn = (*env)->NewStringUTF(env, e->name);
                (*env)->CallIntMethod(env, self, m_onTaskFileNameChangedNotify, e->id, jn);
                (*env)->DeleteLocalRef(env, jn);
            }
            if ((*env)->ExceptionCheck(env)) {
                /* keep the rest for the next call and let Java see the exception */
                pthread_mutex_lock(&g_lock);
                struct event *last = next;
                while (last && last->next) last = last->next;
                if (next) { last->next = g_ev_head; g_ev_head = next; if (!g_ev_tail) g_ev_tail = last; }
                pthread_mutex_unlock(&g_lock);
                free(e->name); free(e);
                return;
            }
        }
        free(e->name);
        free(e);
        e = next;
    }
    if (self) (*env)->DeleteLocalRef(env, self);
}

/* ------------------------------------------------------------------ base64 */
JNIEXPORT jstring JNICALL DE(decodeBase64)(JNIEnv *env, jobject thiz, jstring in) {
    if (!in) return NULL;
    char *s = jstr(env, in);
    size_t n = strlen(s), o = 0;
    unsigned char *out = malloc(n / 4 * 3 + 3);
    unsigned acc = 0;
    int bits = 0;
    for (size_t i = 0; i < n; i++) {
        int c = s[i], v;
        if (c >= 'A' && c <= 'Z') v = c - 'A';
        else if (c >= 'a' && c <= 'z') v = c - 'a' + 26;
        else if (c >= '0' && c <= '9') v = c - '0' + 52;
        else if (c == '+' || c == '-') v = 62;
        else if (c == '/' || c == '_') v = 63;
        else if (c == '=') break;
        else continue;
        acc = (acc << 6) | (unsigned) v;
        bits += 6;
        if (bits >= 8) { bits -= 8; out[o++] = (unsigned char)(acc >> bits); }
    }
    free(s);
    jbyteArray arr = (*env)->NewByteArray(env, (jsize) o);
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize) o, (jbyte *) out);
    free(out);
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jobject r = (*env)->NewObject(env, g_stringClass, m_string_init_bytes, arr, cs);
    return (jstring) r;
}

/* ------------------------------------------------------------------ SHA-1, CID, GCID */
typedef struct { uint32_t h[5]; uint64_t len; unsigned char buf[64]; size_t n; } sha1_ctx;

#define ROL(x, k) (((x) << (k)) | ((x) >> (32 - (k))))
static void sha1_block(sha1_ctx *c, const unsigned char *p) {
    uint32_t w[80], a = c->h[0], b = c->h[1], d = c->h[3], e = c->h[4], cc = c->h[2];
    for (int i = 0; i < 16; i++) w[i] = (uint32_t) p[4 * i] << 24 | (uint32_t) p[4 * i + 1] << 16 | (uint32_t) p[4 * i + 2] << 8 | p[4 * i + 3];
    for (int i = 16; i < 80; i++) w[i] = ROL(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
    for (int i = 0; i < 80; i++) {
        uint32_t f, k;
        if (i < 20) { f = (b & cc) | (~b & d); k = 0x5A827999; }
        else if (i < 40) { f = b ^ cc ^ d; k = 0x6ED9EBA1; }
        else if (i < 60) { f = (b & cc) | (b & d) | (cc & d); k = 0x8F1BBCDC; }
        else { f = b ^ cc ^ d; k = 0xCA62C1D6; }
        uint32_t tmp = ROL(a, 5) + f + e + k + w[i];
        e = d; d = cc; cc = ROL(b, 30); b = a; a = tmp;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d; c->h[4] += e;
}
static void sha1_init(sha1_ctx *c) {
    c->h[0] = 0x67452301; c->h[1] = 0xEFCDAB89; c->h[2] = 0x98BADCFE; c->h[3] = 0x10325476; c->h[4] = 0xC3D2E1F0;
    c->len = 0; c->n = 0;
}
static void sha1_update(sha1_ctx *c, const void *data, size_t n) {
    const unsigned char *p = data;
    c->len += n;
    while (n) {
        size_t k = 64 - c->n < n ? 64 - c->n : n;
        memcpy(c->buf + c->n, p, k);
        c->n += k; p += k; n -= k;
        if (c->n == 64) { sha1_block(c, c->buf); c->n = 0; }
    }
}
static void sha1_final(sha1_ctx *c, unsigned char out[20]) {
    uint64_t bits = c->len * 8;
    unsigned char pad = 0x80, zero = 0, lb[8];
    sha1_update(c, &pad, 1);
    while (c->n != 56) sha1_update(c, &zero, 1);
    for (int i = 0; i < 8; i++) lb[i] = (unsigned char)(bits >> (56 - 8 * i));
    sha1_update(c, lb, 8);
    for (int i = 0; i < 5; i++) {
        out[4 * i] = c->h[i] >> 24; out[4 * i + 1] = c->h[i] >> 16; out[4 * i + 2] = c->h[i] >> 8; out[4 * i + 3] = c->h[i];
    }
}

static jstring hex_string(JNIEnv *env, const unsigned char d[20]) {
    char hex[41];
    for (int i = 0; i < 20; i++) sprintf(hex + 2 * i, "%02X", d[i]);
    return (*env)->NewStringUTF(env, hex);
}

static int read_at(int fd, unsigned char *buf, size_t n, off_t off) {
    size_t got = 0;
    while (got < n) {
        ssize_t r = pread(fd, buf + got, n - got, off + (off_t) got);
        if (r <= 0) return -1;
        got += (size_t) r;
    }
    return 0;
}

JNIEXPORT jstring JNICALL DE(getfilecid)(JNIEnv *env, jclass cls, jstring jpath) {
    if (!jpath) return NULL;
    char *path = jstr(env, jpath);
    int fd = open(path, O_RDONLY | O_CLOEXEC);
    free(path);
    if (fd < 0) return NULL;
    struct stat st;
    if (fstat(fd, &st) != 0 || !S_ISREG(st.st_mode)) { close(fd); return NULL; }
    long long size = st.st_size;
    sha1_ctx c;
    sha1_init(&c);
    int ok = 0;
    if (size < 0xF000) {
        unsigned char *buf = malloc(size ? (size_t) size : 1);
        ok = read_at(fd, buf, (size_t) size, 0) == 0;
        sha1_update(&c, buf, (size_t) size);
        free(buf);
    } else {
        unsigned char buf[0x5000];
        off_t offs[3] = { 0, (off_t)(size / 3), (off_t)(size - 0x5000) };
        ok = 1;
        for (int i = 0; i < 3 && ok; i++) {
            ok = read_at(fd, buf, sizeof(buf), offs[i]) == 0;
            sha1_update(&c, buf, sizeof(buf));
        }
    }
    close(fd);
    if (!ok) return NULL;
    unsigned char d[20];
    sha1_final(&c, d);
    return hex_string(env, d);
}

JNIEXPORT jstring JNICALL DE(getfilegcid)(JNIEnv *env, jclass cls, jstring jpath) {
    if (!jpath) return NULL;
    char *path = jstr(env, jpath);
    int fd = open(path, O_RDONLY | O_CLOEXEC);
    free(path);
    if (fd < 0) return NULL;
    struct stat st;
    if (fstat(fd, &st) != 0 || !S_ISREG(st.st_mode)) { close(fd); return NULL; }
    long long size = st.st_size, psize = 0x40000;
    while (size / psize > 0x200 && psize < 0x200000) psize <<= 1;
    unsigned char *buf = malloc((size_t) psize);
    sha1_ctx all;
    sha1_init(&all);
    int ok = 1;
    for (long long off = 0; off < size; off += psize) {
        size_t n = (size_t)(size - off < psize ? size - off : psize);
        if (read_at(fd, buf, n, (off_t) off) != 0) { ok = 0; break; }
        sha1_ctx b;
        unsigned char d[20];
        sha1_init(&b);
        sha1_update(&b, buf, n);
        sha1_final(&b, d);
        sha1_update(&all, d, 20);
    }
    free(buf);
    close(fd);
    if (!ok) return NULL;
    unsigned char d[20];
    sha1_final(&all, d);
    return hex_string(env, d);
}

/* ------------------------------------------------------------------ sign-in stand-in */
/* Nobody can sign in here: every member call answers "not signed in" through its callback
 * (login failed, error 2; logout of nobody succeeds; ping/refresh/report fail with error 2). */
#define NOT_SIGNED_IN 2

static jobject self_ref(JNIEnv *env) {
    pthread_mutex_lock(&g_lock);
    jobject s = g_self ? (*env)->NewLocalRef(env, g_self) : NULL;
    pthread_mutex_unlock(&g_lock);
    return s;
}

static jint answer_login(JNIEnv *env, int event, int err) {
    jobject s = self_ref(env);
    if (!s) return -1;
    jstring e = (*env)->NewStringUTF(env, "");
    (*env)->CallIntMethod(env, s, m_loginCallBackNotify, event, err, 0, 0, 0, 0, e, e, e, e, e, e);
    (*env)->DeleteLocalRef(env, e);
    (*env)->DeleteLocalRef(env, s);
    return 0;
}

JNIEXPORT jint JNICALL DE(userLogin)(JNIEnv *env, jclass cls, jstring name, jstring pw) {
    return answer_login(env, 1, NOT_SIGNED_IN);         /* LOGIN_FAILED_EVENT */
}

JNIEXPORT jint JNICALL DE(unionLogin)(JNIEnv *env, jclass cls, jstring session, jlong customer) {
    return answer_login(env, 1, NOT_SIGNED_IN);
}

JNIEXPORT jint JNICALL DE(userCancelLogin)(JNIEnv *env, jclass cls) {
    return answer_login(env, 5, 0);                     /* LOGIN_CANCEL_EVENT */
}

JNIEXPORT jint JNICALL DE(userLogout)(JNIEnv *env, jclass cls) {
    jobject s = self_ref(env);
    if (!s) return -1;
    (*env)->CallIntMethod(env, s, m_logoutCallBackNotify, 8, 0);   /* MEMBER_LOGOUT_EVENT */
    (*env)->DeleteLocalRef(env, s);
    return 0;
}

JNIEXPORT jint JNICALL DE(userPing)(JNIEnv *env, jclass cls) {
    jobject s = self_ref(env);
    if (!s) return -1;
    (*env)->CallIntMethod(env, s, m_pingCallBackNotify, 7, NOT_SIGNED_IN);   /* MEMBER_PING_EVENT */
    (*env)->DeleteLocalRef(env, s);
    return 0;
}

JNIEXPORT jint JNICALL DE(userRefresh)(JNIEnv *env, jclass cls, jstring session, jstring port) {
    jobject s = self_ref(env);
    if (!s) return -1;
    jstring e = (*env)->NewStringUTF(env, "");
    (*env)->CallIntMethod(env, s, m_refreshCallBackNotify, 6, NOT_SIGNED_IN, 0, 0, 0, 0, e);  /* MEMBER_REFRESH_EVENT */
    (*env)->DeleteLocalRef(env, e);
    (*env)->DeleteLocalRef(env, s);
    return 0;
}

JNIEXPORT jint JNICALL DE(reportDownloadfile)(JNIEnv *env, jclass cls, jlong len, jstring cid, jstring url, jint start) {
    jobject s = self_ref(env);
    if (!s) return -1;
    /* no account, so no points: event 0, error "not signed in", 0 points */
    (*env)->CallVoidMethod(env, s, m_reportDownloadfileCallback, 0, NOT_SIGNED_IN, (jlong) 0);
    (*env)->DeleteLocalRef(env, s);
    return 0;
}
