/*
 * tmpserver.c - stand-in for the native library "tmpserver" (System.loadLibrary("tmpserver")) that
 * com.cyvolio.thundermp (TMPSocketServer, CommandChannel, filetrans.FileTransferHelper,
 * filetrans.FileTransferManagerHelper) calls. The original library and its PC protocol are not
 * available; this one speaks a small line protocol of its own, which stubs/pcsender/TmpSend.java
 * (the PC's part) talks.
 *
 * It listens on 127.0.0.1:<port> (Java system property "tmpserver.port", default 5160) once
 * TMPSocketServer.initSocketServer runs. Per connection, on its own thread:
 *   server -> "TMPSERVER <version> <deviceType> <brand> <model>\n"
 *   client -> "HELLO <version> <peerid>\n"      -> TMPSocketServer$ConnListener.connectSuccess,
 *             server answers "OK <sessionRef>\n"
 *   client -> "FILE <size> <name>\n" + size bytes
 *             the file goes to <root><dirName>/<name>.td in the first usable registered root
 *             (external sdcard, sdcard, app data: FileTransferHelper.registerFileTrans), and is
 *             renamed to <name> when complete; the task is reported created / progress / ended
 *             to FileTransferManagerHelper; server answers "OK <taskId>\n" or "ERR <reason>\n"
 *   client -> "CMDREQ <type> <text>\n", "CMDRESP <type> <text>\n", "SCRIPTREQ <text>\n",
 *             "SCRIPTRESP <result> <text>\n"  -> CommandChannel's listener (when a channel is
 *             registered); CommandChannel's post* methods write the same lines to the PC
 *   client -> "BYE\n" or end of stream        -> connectClose(0)
 *   client -> "NETSTATE\n"                     -> server answers "NET <state> <a.b.c.d>\n": the last net state
 *             and local IP passed by TMPSocketServer.notifyJniNetChange (-1 before the first)
 * Tasks are kept in memory for the life of the process.
 */
// link: -lpthread
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <errno.h>
#include <time.h>
#include <sys/types.h>
#include <sys/stat.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define DEFAULT_PORT 5160
#define MAX_TASKS 4096
#define MAX_SESSIONS 64
#define LINE_MAX_LEN 4096

typedef struct {
    int id;
    char *dest;
    long long size;
    long long done;
} task_t;

typedef struct {
    int ref;
    int fd;
    int version;
    char peer[256];
    int hello;
    int used;
} session_t;

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static jclass g_tmpClass, g_ccClass, g_csClass, g_rdiClass, g_taskClass;
static jmethodID g_connSuccess, g_connClose;
static jmethodID g_ccInit, g_cmdReq, g_cmdResp, g_scriptReq, g_scriptResp;
static jmethodID g_csInit, g_rdiInit;
static jfieldID g_csRef;
static jobject g_ftm;
static jmethodID g_onCreate, g_onProgress, g_onEnd;

static char *g_roots[3];
static char *g_dirName;
static char g_receiver[256];

static task_t g_tasks[MAX_TASKS];
static int g_taskCount, g_nextTaskId = 1;
static session_t g_sessions[MAX_SESSIONS];
static int g_nextSessionRef = 1;

static int g_listenFd = -1;
static pthread_t g_acceptThread;
static int g_netState = -1, g_localIp;
static char g_hello[512];

static char *dupstr(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static JNIEnv *attach(void) {
    JNIEnv *env = NULL;
    if ((*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6) == JNI_OK) return env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL);
    return env;
}

static void clear_exc(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* ---- socket helpers ---- */

static int write_all(int fd, const char *buf, size_t n) {
    while (n > 0) {
        ssize_t w = send(fd, buf, n, MSG_NOSIGNAL);
        if (w <= 0) { if (w < 0 && errno == EINTR) continue; return -1; }
        buf += w; n -= (size_t)w;
    }
    return 0;
}

typedef struct { int fd; char buf[65536]; size_t start, end; } reader_t;

static int rd_fill(reader_t *r) {
    if (r->start > 0 && r->start == r->end) r->start = r->end = 0;
    if (r->end == sizeof(r->buf)) {
        memmove(r->buf, r->buf + r->start, r->end - r->start);
        r->end -= r->start; r->start = 0;
    }
    ssize_t n;
    do { n = recv(r->fd, r->buf + r->end, sizeof(r->buf) - r->end, 0); } while (n < 0 && errno == EINTR);
    if (n <= 0) return -1;
    r->end += (size_t)n;
    return 0;
}

/* reads one line without its '\n' (and '\r'); -1 at end of stream */
static int rd_line(reader_t *r, char *out, size_t max) {
    for (;;) {
        char *nl = memchr(r->buf + r->start, '\n', r->end - r->start);
        if (nl) {
            size_t len = (size_t)(nl - (r->buf + r->start));
            if (len >= max) len = max - 1;
            memcpy(out, r->buf + r->start, len);
            out[len] = 0;
            if (len > 0 && out[len - 1] == '\r') out[len - 1] = 0;
            r->start = (size_t)(nl - r->buf) + 1;
            return 0;
        }
        if (r->end - r->start >= sizeof(r->buf) - 1) return -1;
        if (rd_fill(r) < 0) return -1;
    }
}

/* ---- tasks ---- */

static task_t *find_task(int id) {
    for (int i = 0; i < g_taskCount; i++) if (g_tasks[i].id == id) return &g_tasks[i];
    return NULL;
}

static int make_dirs(const char *path) {
    char tmp[4096];
    snprintf(tmp, sizeof(tmp), "%s", path);
    for (char *p = tmp + 1; *p; p++) {
        if (*p == '/') { *p = 0; mkdir(tmp, 0777); *p = '/'; }
    }
    if (mkdir(tmp, 0777) != 0 && errno != EEXIST) return -1;
    struct stat st;
    return (stat(tmp, &st) == 0 && S_ISDIR(st.st_mode) && access(tmp, W_OK) == 0) ? 0 : -1;
}

/* the receive folder in the first usable root: external sdcard, sdcard, app data */
static int receive_dir(char *out, size_t max) {
    pthread_mutex_lock(&g_lock);
    int ok = -1;
    if (g_dirName != NULL) {
        for (int i = 0; i < 3 && ok != 0; i++) {
            const char *root = g_roots[i];
            if (root == NULL || root[0] == 0) continue;
            size_t rl = strlen(root);
            snprintf(out, max, "%s%s%s", root, root[rl - 1] == '/' ? "" : "/", g_dirName);
            ok = make_dirs(out);
        }
    }
    pthread_mutex_unlock(&g_lock);
    return ok;
}

static void safe_name(const char *in, char *out, size_t max) {
    const char *b = strrchr(in, '/');
    b = b ? b + 1 : in;
    const char *b2 = strrchr(b, '\\');
    b = b2 ? b2 + 1 : b;
    snprintf(out, max, "%s", b);
    if (out[0] == 0 || strcmp(out, ".") == 0 || strcmp(out, "..") == 0) snprintf(out, max, "file");
}

static int exists(const char *p) { struct stat st; return stat(p, &st) == 0; }

/* dest path not yet taken, nor its .td: "a.txt", "a(1).txt", "a(2).txt" ... */
static void unique_dest(const char *dir, const char *name, char *out, size_t max) {
    char td[4300];
    snprintf(out, max, "%s/%s", dir, name);
    snprintf(td, sizeof(td), "%s.td", out);
    const char *dot = strrchr(name, '.');
    size_t stem = dot && dot != name ? (size_t)(dot - name) : strlen(name);
    for (int n = 1; exists(out) || exists(td); n++) {
        snprintf(out, max, "%s/%.*s(%d)%s", dir, (int)stem, name, n, name + stem);
        snprintf(td, sizeof(td), "%s.td", out);
    }
}

static void report_create(int id, long long size, const char *src, const char *dest) {
    JNIEnv *env = attach();
    if (g_ftm == NULL) return;
    jstring js = (*env)->NewStringUTF(env, src), jd = (*env)->NewStringUTF(env, dest);
    (*env)->CallVoidMethod(env, g_ftm, g_onCreate, (jint)id, (jlong)size, js, jd);
    clear_exc(env);
    (*env)->DeleteLocalRef(env, js); (*env)->DeleteLocalRef(env, jd);
}

static void report_progress(int id, long long done, int speed) {
    JNIEnv *env = attach();
    if (g_ftm == NULL) return;
    (*env)->CallVoidMethod(env, g_ftm, g_onProgress, (jint)id, (jlong)done, (jint)speed);
    clear_exc(env);
}

static void report_end(int id, int err) {
    JNIEnv *env = attach();
    if (g_ftm == NULL) return;
    (*env)->CallVoidMethod(env, g_ftm, g_onEnd, (jlong)id, (jlong)err);
    clear_exc(env);
}

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* receives one file of size bytes from r; returns 0 when the connection can go on */
static int receive_file(session_t *s, reader_t *r, long long size, const char *srcName) {
    char dir[4096], name[1024], dest[4200], td[4300], msg[256];
    if (size < 0 || receive_dir(dir, sizeof(dir)) != 0) {
        write_all(s->fd, "ERR no receive folder\n", 22);
        return -1; /* the bytes cannot be skipped reliably: drop the connection */
    }
    safe_name(srcName, name, sizeof(name));
    pthread_mutex_lock(&g_lock);
    unique_dest(dir, name, dest, sizeof(dest));
    snprintf(td, sizeof(td), "%s.td", dest);
    FILE *f = fopen(td, "wb");
    int id = -1;
    if (f != NULL && g_taskCount < MAX_TASKS) {
        id = g_nextTaskId++;
        task_t *t = &g_tasks[g_taskCount++];
        t->id = id; t->dest = strdup(dest); t->size = size; t->done = 0;
    }
    pthread_mutex_unlock(&g_lock);
    if (id < 0) {
        if (f) { fclose(f); unlink(td); }
        write_all(s->fd, "ERR cannot create file\n", 23);
        return -1;
    }
    report_create(id, size, srcName, dest);

    long long done = 0, lastReport = 0, t0 = now_ms(), lastTime = t0;
    int err = 0;
    while (done < size) {
        if (r->start == r->end && rd_fill(r) < 0) { err = -1; break; }
        size_t avail = r->end - r->start;
        if ((long long)avail > size - done) avail = (size_t)(size - done);
        if (fwrite(r->buf + r->start, 1, avail, f) != avail) { err = -2; break; }
        r->start += avail;
        done += (long long)avail;
        pthread_mutex_lock(&g_lock);
        task_t *t = find_task(id);
        if (t) t->done = done;
        pthread_mutex_unlock(&g_lock);
        long long now = now_ms();
        if (done - lastReport >= 256 * 1024 || now - lastTime >= 200 || done == size) {
            long long el = now - t0;
            report_progress(id, done, (int)(el > 0 ? done * 1000 / el : done));
            lastReport = done; lastTime = now;
        }
    }
    if (fclose(f) != 0 && err == 0) err = -2;
    if (err == 0 && rename(td, dest) != 0) err = -3;
    report_end(id, err);
    if (err == -1) return -1;
    snprintf(msg, sizeof(msg), err == 0 ? "OK %d\n" : "ERR write failed %d\n", id);
    write_all(s->fd, msg, strlen(msg));
    return 0;
}

/* ---- sessions ---- */

static session_t *session_by_ref(int ref) {
    for (int i = 0; i < MAX_SESSIONS; i++) if (g_sessions[i].used && g_sessions[i].ref == ref) return &g_sessions[i];
    return NULL;
}

static jobject new_session_obj(JNIEnv *env, session_t *s) {
    jstring peer = (*env)->NewStringUTF(env, s->peer);
    jobject rdi = (*env)->NewObject(env, g_rdiClass, g_rdiInit, (jint)s->version, peer);
    jobject cs = (*env)->NewObject(env, g_csClass, g_csInit, (jint)s->ref, rdi);
    (*env)->DeleteLocalRef(env, peer);
    (*env)->DeleteLocalRef(env, rdi);
    return cs;
}

/* a command line from the PC goes to CommandChannel's listener */
static void command_from_pc(session_t *s, const char *line) {
    JNIEnv *env = attach();
    if (g_ccClass == NULL || g_receiver[0] == 0) return;
    int num = 0, off = 0;
    jmethodID m = NULL;
    int kind;
    if (sscanf(line, "CMDREQ %d %n", &num, &off) == 1) { m = g_cmdReq; kind = 0; }
    else if (sscanf(line, "CMDRESP %d %n", &num, &off) == 1) { m = g_cmdResp; kind = 0; }
    else if (strncmp(line, "SCRIPTREQ ", 10) == 0) { m = g_scriptReq; off = 10; kind = 1; }
    else if (sscanf(line, "SCRIPTRESP %d %n", &num, &off) == 1) { m = g_scriptResp; kind = 0; }
    else return;
    jobject cs = new_session_obj(env, s);
    jobject cc = (*env)->NewObject(env, g_ccClass, g_ccInit, cs);
    jstring text = (*env)->NewStringUTF(env, line + off);
    if (kind == 1) (*env)->CallIntMethod(env, cc, m, text);
    else (*env)->CallIntMethod(env, cc, m, (jint)num, text);
    clear_exc(env);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, cc);
    (*env)->DeleteLocalRef(env, cs);
}

static void *session_thread(void *arg) {
    session_t *s = (session_t *)arg;
    JNIEnv *env = attach();
    reader_t *r = calloc(1, sizeof(reader_t));
    char line[LINE_MAX_LEN];
    r->fd = s->fd;
    write_all(s->fd, g_hello, strlen(g_hello));
    while (rd_line(r, line, sizeof(line)) == 0) {
        long long size;
        int off = 0;
        if (strncmp(line, "HELLO ", 6) == 0) {
            char peer[256] = "";
            int version = 0;
            sscanf(line + 6, "%d %255s", &version, peer);
            s->version = version;
            snprintf(s->peer, sizeof(s->peer), "%s", peer);
            s->hello = 1;
            char ok[64];
            snprintf(ok, sizeof(ok), "OK %d\n", s->ref);
            write_all(s->fd, ok, strlen(ok));
            jstring jp = (*env)->NewStringUTF(env, s->peer);
            (*env)->CallStaticVoidMethod(env, g_tmpClass, g_connSuccess, (jint)s->ref, (jint)s->version, jp);
            clear_exc(env);
            (*env)->DeleteLocalRef(env, jp);
        } else if (sscanf(line, "FILE %lld %n", &size, &off) == 1 && off > 0) {
            if (receive_file(s, r, size, line + off) != 0) break;
        } else if (strcmp(line, "BYE") == 0) {
            break;
        } else if (strcmp(line, "NETSTATE") == 0) {
            char net[64];
            snprintf(net, sizeof(net), "NET %d %d.%d.%d.%d\n", g_netState, g_localIp & 0xff,
                     (g_localIp >> 8) & 0xff, (g_localIp >> 16) & 0xff, (g_localIp >> 24) & 0xff);
            write_all(s->fd, net, strlen(net));
        } else if (line[0] != 0) {
            command_from_pc(s, line);
        }
    }
    pthread_mutex_lock(&g_lock);
    close(s->fd);
    s->fd = -1;
    int hello = s->hello;
    s->used = 0;
    pthread_mutex_unlock(&g_lock);
    if (hello) {
        (*env)->CallStaticVoidMethod(env, g_tmpClass, g_connClose, (jint)0);
        clear_exc(env);
    }
    free(r);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void *accept_thread(void *arg) {
    int lfd = (int)(long)arg;
    for (;;) {
        int fd = accept(lfd, NULL, NULL);
        if (fd < 0) {
            if (errno == EINTR) continue;
            break;
        }
        pthread_mutex_lock(&g_lock);
        session_t *s = NULL;
        for (int i = 0; i < MAX_SESSIONS; i++) if (!g_sessions[i].used) { s = &g_sessions[i]; break; }
        if (s != NULL) {
            memset(s, 0, sizeof(*s));
            s->used = 1; s->fd = fd; s->ref = g_nextSessionRef++;
        }
        pthread_mutex_unlock(&g_lock);
        if (s == NULL) { close(fd); continue; }
        pthread_t t;
        if (pthread_create(&t, NULL, session_thread, s) != 0) {
            pthread_mutex_lock(&g_lock);
            close(fd); s->used = 0;
            pthread_mutex_unlock(&g_lock);
        } else {
            pthread_detach(t);
        }
    }
    return NULL;
}

static int read_port(JNIEnv *env) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "tmpserver.port");
    jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, key);
    clear_exc(env);
    int port = DEFAULT_PORT;
    if (v != NULL) {
        char *c = dupstr(env, v);
        if (atoi(c) > 0) port = atoi(c);
        free(c);
    }
    return port;
}

/* ---- TMPSocketServer ---- */

JNIEXPORT jint JNICALL Java_com_cyvolio_thundermp_TMPSocketServer_startServer(JNIEnv *env, jclass cls,
        jint version, jstring deviceId, jstring key, jstring friendName, jstring brand, jstring model, jint deviceType) {
    if (g_listenFd >= 0) return 0;
    if (g_tmpClass == NULL) {
        g_tmpClass = (*env)->NewGlobalRef(env, cls);
        g_connSuccess = (*env)->GetStaticMethodID(env, cls, "connectSuccessNotify", "(IILjava/lang/String;)V");
        g_connClose = (*env)->GetStaticMethodID(env, cls, "connectCloseNotify", "(I)V");
        jclass c = (*env)->FindClass(env, "com/cyvolio/thundermp/ConnectSession");
        g_csClass = (*env)->NewGlobalRef(env, c);
        g_csInit = (*env)->GetMethodID(env, c, "<init>", "(ILcom/cyvolio/thundermp/RemoteDeviceInfo;)V");
        c = (*env)->FindClass(env, "com/cyvolio/thundermp/RemoteDeviceInfo");
        g_rdiClass = (*env)->NewGlobalRef(env, c);
        g_rdiInit = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;)V");
        if ((*env)->ExceptionCheck(env)) { clear_exc(env); return -1; }
    }
    char *b = dupstr(env, brand), *m = dupstr(env, model);
    snprintf(g_hello, sizeof(g_hello), "TMPSERVER %d %d %s %s\n", (int)version, (int)deviceType, b, m);
    free(b); free(m);

    int port = read_port(env);
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    int one = 1;
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short)port);
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (bind(fd, (struct sockaddr *)&addr, sizeof(addr)) != 0 || listen(fd, 16) != 0) {
        fprintf(stderr, "tmpserver: cannot listen on port %d: %s\n", port, strerror(errno));
        close(fd);
        return -1;
    }
    g_listenFd = fd;
    if (pthread_create(&g_acceptThread, NULL, accept_thread, (void *)(long)fd) != 0) {
        close(fd); g_listenFd = -1;
        return -1;
    }
    fprintf(stderr, "tmpserver: listening on 127.0.0.1:%d\n", port);
    return 0;
}

JNIEXPORT void JNICALL Java_com_cyvolio_thundermp_TMPSocketServer_stopServer(JNIEnv *env, jclass cls) {
    if (g_listenFd < 0) return;
    int fd = g_listenFd;
    g_listenFd = -1;
    shutdown(fd, SHUT_RDWR);
    close(fd);
    pthread_join(g_acceptThread, NULL);
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_SESSIONS; i++)
        if (g_sessions[i].used && g_sessions[i].fd >= 0) shutdown(g_sessions[i].fd, SHUT_RDWR);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_thundermp_TMPSocketServer_disConnectSession(JNIEnv *env, jclass cls, jobject session) {
    if (session == NULL) return -1;
    if (g_csRef == NULL) g_csRef = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, session), "mConnectSessionRef", "I");
    int ref = (*env)->GetIntField(env, session, g_csRef);
    int ret = -1;
    pthread_mutex_lock(&g_lock);
    session_t *s = session_by_ref(ref);
    if (s != NULL && s->fd >= 0) { shutdown(s->fd, SHUT_RDWR); ret = 0; }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT void JNICALL Java_com_cyvolio_thundermp_TMPSocketServer_notifyJniNetChange(JNIEnv *env, jclass cls, jint state, jint ip) {
    g_netState = state;
    g_localIp = ip;
    fprintf(stderr, "tmpserver: net state %d, local ip %d.%d.%d.%d\n", (int)state,
            ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
}

/* ---- CommandChannel ---- */

JNIEXPORT void JNICALL Java_com_cyvolio_thundermp_CommandChannel_initIDs(JNIEnv *env, jclass cls) {
    if (g_ccClass != NULL) return;
    g_ccClass = (*env)->NewGlobalRef(env, cls);
    g_ccInit = (*env)->GetMethodID(env, cls, "<init>", "(Lcom/cyvolio/thundermp/ConnectSession;)V");
    g_cmdReq = (*env)->GetMethodID(env, cls, "commandReqMsgNotify", "(ILjava/lang/String;)I");
    g_cmdResp = (*env)->GetMethodID(env, cls, "commandRespMsgNotify", "(ILjava/lang/String;)I");
    g_scriptReq = (*env)->GetMethodID(env, cls, "scriptReqMsgNotify", "(Ljava/lang/String;)I");
    g_scriptResp = (*env)->GetMethodID(env, cls, "scriptRespMsgNotify", "(ILjava/lang/String;)I");
    if (g_csClass == NULL) {
        jclass c = (*env)->FindClass(env, "com/cyvolio/thundermp/ConnectSession");
        g_csClass = (*env)->NewGlobalRef(env, c);
        g_csInit = (*env)->GetMethodID(env, c, "<init>", "(ILcom/cyvolio/thundermp/RemoteDeviceInfo;)V");
        c = (*env)->FindClass(env, "com/cyvolio/thundermp/RemoteDeviceInfo");
        g_rdiClass = (*env)->NewGlobalRef(env, c);
        g_rdiInit = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;)V");
    }
    clear_exc(env);
}

JNIEXPORT void JNICALL Java_com_cyvolio_thundermp_CommandChannel_registerReceiver(JNIEnv *env, jclass cls, jstring name) {
    char *n = dupstr(env, name);
    pthread_mutex_lock(&g_lock);
    snprintf(g_receiver, sizeof(g_receiver), "%s", n);
    pthread_mutex_unlock(&g_lock);
    free(n);
}

JNIEXPORT void JNICALL Java_com_cyvolio_thundermp_CommandChannel_unRegisterChannel(JNIEnv *env, jclass cls, jstring name) {
    char *n = dupstr(env, name);
    pthread_mutex_lock(&g_lock);
    if (strcmp(n, g_receiver) == 0) g_receiver[0] = 0;
    pthread_mutex_unlock(&g_lock);
    free(n);
}

/* writes "<verb> [num ]<text>\n" (newlines in text become spaces) to the session's PC */
static jint post_line(JNIEnv *env, jobject session, const char *verb, int hasNum, int num, jstring text) {
    if (session == NULL) return -1;
    if (g_csRef == NULL) g_csRef = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, session), "mConnectSessionRef", "I");
    int ref = (*env)->GetIntField(env, session, g_csRef);
    char *t = dupstr(env, text);
    for (char *p = t; *p; p++) if (*p == '\n' || *p == '\r') *p = ' ';
    size_t n = strlen(t) + strlen(verb) + 32;
    char *line = malloc(n);
    if (hasNum) snprintf(line, n, "%s %d %s\n", verb, num, t);
    else snprintf(line, n, "%s %s\n", verb, t);
    int ret = -1;
    pthread_mutex_lock(&g_lock);
    session_t *s = session_by_ref(ref);
    if (s != NULL && s->fd >= 0) ret = write_all(s->fd, line, strlen(line));
    pthread_mutex_unlock(&g_lock);
    free(line); free(t);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_thundermp_CommandChannel_postCommandReq(JNIEnv *env, jobject self, jobject session, jint type, jstring command, jstring xml) {
    return post_line(env, session, "CMDREQ", 1, type, command);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_thundermp_CommandChannel_postCommandResp(JNIEnv *env, jobject self, jobject session, jint type, jstring command, jstring xml) {
    return post_line(env, session, "CMDRESP", 1, type, command);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_thundermp_CommandChannel_postScriptReq(JNIEnv *env, jobject self, jobject session, jstring script, jstring xml) {
    return post_line(env, session, "SCRIPTREQ", 0, 0, script);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_thundermp_CommandChannel_postScriptResp(JNIEnv *env, jobject self, jobject session, jstring script, jint result, jstring xml) {
    return post_line(env, session, "SCRIPTRESP", 1, result, script);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_thundermp_CommandChannel_postScriptRespNoXml(JNIEnv *env, jobject self, jobject session, jstring script, jint result) {
    return post_line(env, session, "SCRIPTRESP", 1, result, script);
}

/* ---- FileTransferHelper ---- */

JNIEXPORT jint JNICALL Java_com_cyvolio_thundermp_filetrans_FileTransferHelper_registerFileTransToSocketServer(JNIEnv *env, jobject self,
        jstring ext, jstring sd, jstring appData, jstring dirName) {
    char *e = dupstr(env, ext), *s = dupstr(env, sd), *a = dupstr(env, appData), *d = dupstr(env, dirName);
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < 3; i++) free(g_roots[i]);
    free(g_dirName);
    g_roots[0] = e; g_roots[1] = s; g_roots[2] = a; g_dirName = d;
    pthread_mutex_unlock(&g_lock);
    return (d[0] != 0 && (e[0] || s[0] || a[0])) ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_cyvolio_thundermp_filetrans_FileTransferHelper_unregisterFileTransToSocketServer(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < 3; i++) { free(g_roots[i]); g_roots[i] = NULL; }
    free(g_dirName);
    g_dirName = NULL;
    pthread_mutex_unlock(&g_lock);
}

/* ---- FileTransferManagerHelper ---- */

JNIEXPORT jint JNICALL Java_com_cyvolio_thundermp_filetrans_FileTransferManagerHelper_init(JNIEnv *env, jobject self) {
    if (g_ftm != NULL) (*env)->DeleteGlobalRef(env, g_ftm);
    g_ftm = (*env)->NewGlobalRef(env, self);
    jclass cls = (*env)->GetObjectClass(env, self);
    g_onCreate = (*env)->GetMethodID(env, cls, "onFileTransferTaskCreate", "(IJLjava/lang/String;Ljava/lang/String;)V");
    g_onProgress = (*env)->GetMethodID(env, cls, "onFileTransferTaskProgressChanged", "(IJI)V");
    g_onEnd = (*env)->GetMethodID(env, cls, "onFileTransferTaskEnd", "(JJ)V");
    if (g_taskClass == NULL) {
        jclass t = (*env)->FindClass(env, "com/cyvolio/thundermp/filetrans/FileTransferTask");
        if (t != NULL) g_taskClass = (*env)->NewGlobalRef(env, t);
    }
    if ((*env)->ExceptionCheck(env)) { clear_exc(env); return -1; }
    return 0;
}

static jobject new_task_obj(JNIEnv *env, task_t *t) {
    jmethodID init = (*env)->GetMethodID(env, g_taskClass, "<init>", "(ILjava/lang/String;JJ)V");
    jstring d = (*env)->NewStringUTF(env, t->dest);
    jobject o = (*env)->NewObject(env, g_taskClass, init, (jint)t->id, d, (jlong)t->size, (jlong)t->done);
    (*env)->DeleteLocalRef(env, d);
    return o;
}

JNIEXPORT jobject JNICALL Java_com_cyvolio_thundermp_filetrans_FileTransferManagerHelper_getTransTask(JNIEnv *env, jobject self, jint id) {
    jobject o = NULL;
    pthread_mutex_lock(&g_lock);
    task_t *t = find_task(id);
    if (t != NULL && g_taskClass != NULL) o = new_task_obj(env, t);
    pthread_mutex_unlock(&g_lock);
    return o;
}

JNIEXPORT jobjectArray JNICALL Java_com_cyvolio_thundermp_filetrans_FileTransferManagerHelper_getTransTasks(JNIEnv *env, jobject self) {
    if (g_taskClass == NULL) return NULL;
    pthread_mutex_lock(&g_lock);
    jobjectArray arr = (*env)->NewObjectArray(env, g_taskCount, g_taskClass, NULL);
    for (int i = 0; i < g_taskCount; i++) {
        jobject o = new_task_obj(env, &g_tasks[i]);
        (*env)->SetObjectArrayElement(env, arr, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    pthread_mutex_unlock(&g_lock);
    return arr;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_thundermp_filetrans_FileTransferManagerHelper_deleteTransTask(JNIEnv *env, jobject self, jint id) {
    int ret = -1;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < g_taskCount; i++) {
        if (g_tasks[i].id == id) {
            free(g_tasks[i].dest);
            memmove(&g_tasks[i], &g_tasks[i + 1], (size_t)(g_taskCount - i - 1) * sizeof(task_t));
            g_taskCount--;
            ret = 0;
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}
