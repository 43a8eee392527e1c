/*
 * Stand-in for the native renderer host library behind melvotra.io.nativexfer (the C++ DLL that
 * mirrors the Java scene objects and draws them) and behind eltabex.Win32Native. It is not a
 * renderer: it takes the class keys and the command batches as the Java side lays them out,
 * checks their framing, and answers every read-back with zeros but the maximum surface size and a
 * camera's world-to-screen and screen-to-world conversions. Surfaces are never drawn, picks find
 * nothing, and the proxy configuration is "direct".
 *
 * The conversions project as OpenGL does (orthographic or perspective with a vertical field of
 * view, the zoom scaling the view about its zoom location in camera units on the near plane, depth
 * 0 at the near and 1 at the far plane) over the whole surface that was last laid out
 * (ARenderSurface.updateLayout, which every View query sends first). As the stand-in does not
 * mirror the objects, it reads the camera's and the surface's state from the Java objects of the
 * keys the commands name.
 *
 * Command batch (NativeManager): each command starts with a command byte; create, exec method and
 * exec static method go on with an int class key, create and exec method with an int object key,
 * update and delete with an int object key alone. A batch may end inside a command (status
 * incomplete); the next batch then starts with that command's remaining bytes.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

enum { CMD_CREATE, CMD_DELETE, CMD_UPDATE, CMD_EXEC, CMD_EXEC_STATIC };
enum { STATUS_COMPLETE, STATUS_INCOMPLETE };

static pthread_mutex_t s_classLock = PTHREAD_MUTEX_INITIALIZER;
static char **s_classNames = NULL;
static int s_numClasses = 0;
static int s_continued = 0; /* the last batch ended inside a command */
static jint s_laidOut = 0; /* object key of the surface last laid out */

JNIEXPORT void JNICALL
Java_melvotra_io_nativexfer_NativeManager_registerClassKey(JNIEnv *env, jobject self, jstring name, jint key)
{
    const char *chars = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    pthread_mutex_lock(&s_classLock);
    if (key >= s_numClasses) {
        s_classNames = realloc(s_classNames, (key + 1) * sizeof(char *));
        memset(s_classNames + s_numClasses, 0, (key + 1 - s_numClasses) * sizeof(char *));
        s_numClasses = key + 1;
    }
    free(s_classNames[key]);
    /* a class without a canonical name (local or anonymous) still gets its key */
    s_classNames[key] = strdup(chars ? chars : "");
    pthread_mutex_unlock(&s_classLock);
    if (chars)
        (*env)->ReleaseStringUTFChars(env, name, chars);
}

static jint readInt(const unsigned char *p)
{
    jint v;
    memcpy(&v, p, sizeof v); /* the Java side writes in native byte order */
    return v;
}

/* Checks the header of the command at cmd, of which len bytes are in this batch. */
static const char *checkCommand(const unsigned char *cmd, jint len)
{
    const int hasClass = cmd[0] == CMD_CREATE || cmd[0] == CMD_EXEC || cmd[0] == CMD_EXEC_STATIC;
    const char *fault = NULL;
    if (cmd[0] > CMD_EXEC_STATIC)
        return "unknown command";
    if (hasClass && len >= 5) {
        const jint classKey = readInt(cmd + 1);
        pthread_mutex_lock(&s_classLock);
        if (classKey < 0 || classKey >= s_numClasses || s_classNames[classKey] == NULL)
            fault = "command for an unregistered class key";
        pthread_mutex_unlock(&s_classLock);
    }
    return fault;
}

/* Whether cmd (len bytes) is an exec method command of the named class and method id. */
static int isExec(const unsigned char *cmd, jint len, const char *className, jint method)
{
    const jint key = len >= 13 ? readInt(cmd + 1) : -1;
    int is = 0;
    if (key < 0 || cmd[0] != CMD_EXEC || readInt(cmd + 9) != method)
        return 0;
    pthread_mutex_lock(&s_classLock);
    is = key < s_numClasses && s_classNames[key] != NULL && strcmp(s_classNames[key], className) == 0;
    pthread_mutex_unlock(&s_classLock);
    return is;
}

/* The Java object of an object key (KeyableObject.KEY_GENERATOR), or NULL. */
static jobject keyed(JNIEnv *env, jint key)
{
    jclass ko = (*env)->FindClass(env, "melvotra/util/KeyableObject");
    jclass in = (*env)->FindClass(env, "java/lang/Integer");
    jobject gen = (*env)->GetStaticObjectField(env, ko,
        (*env)->GetStaticFieldID(env, ko, "KEY_GENERATOR", "Lmelvotra/util/KeyGenerator;"));
    jobject boxed = (*env)->CallStaticObjectMethod(env, in,
        (*env)->GetStaticMethodID(env, in, "valueOf", "(I)Ljava/lang/Integer;"), key);
    return (*env)->CallObjectMethod(env, gen, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, gen),
        "getFirstObjectWithKey", "(Ljava/lang/Integer;)Lmelvotra/util/Keyable;"), boxed);
}

static double getDouble(JNIEnv *env, jobject o, const char *getter)
{
    return (*env)->CallDoubleMethod(env, o,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), getter, "()D"));
}

static int getInt(JNIEnv *env, jobject o, const char *getter)
{
    return (*env)->CallIntMethod(env, o,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), getter, "()I"));
}

/* The first n of x, y, z of the javax.vecmath tuple the getter (signature sig) gives. */
static void getTuple(JNIEnv *env, jobject o, const char *getter, const char *sig, double *v, int n)
{
    static const char *names[] = { "x", "y", "z" };
    jobject t = (*env)->CallObjectMethod(env, o,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), getter, sig));
    for (int i = 0; i < n; i++)
        v[i] = (*env)->GetDoubleField(env, t,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, t), names[i], "D"));
}

static void cross(const double *a, const double *b, double *c)
{
    for (int i = 0; i < 3; i++)
        c[i] = a[(i + 1) % 3] * b[(i + 2) % 3] - a[(i + 2) % 3] * b[(i + 1) % 3];
}

static void unit(double *v)
{
    const double len = sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    for (int i = 0; i < 3; i++)
        v[i] /= len;
}

/* Camera.worldToScreen (method 2: x, y, z, w in) and screenToWorld (method 3: x, y, z in), both
   answering x, y, z, over the surface last laid out; zeros while either is unknown or empty. */
static void convert(JNIEnv *env, jint camKey, jint method, const unsigned char *args, void *reply)
{
    jobject cam = keyed(env, camKey), surf = s_laidOut ? keyed(env, s_laidOut) : NULL;
    double in[4], out[3], eye[3], ref[3], up[3], loc[2], f[3], s[3], u[3], d[3], w, h, n, fa, hh, k, depth;
    int persp, i;
    if (cam == NULL || surf == NULL || (w = getInt(env, surf, "getWidth")) <= 0
        || (h = getInt(env, surf, "getHeight")) <= 0)
        return;
    memcpy(in, args, (method == 2 ? 4 : 3) * sizeof(double));
    getTuple(env, cam, "getPosition", "()Ljavax/vecmath/Point3d;", eye, 3);
    getTuple(env, cam, "getReference", "()Ljavax/vecmath/Point3d;", ref, 3);
    getTuple(env, cam, "getUpVector", "()Ljavax/vecmath/Vector3d;", up, 3);
    getTuple(env, cam, "getZoomLoc", "()Ljavax/vecmath/Point2d;", loc, 2);
    n = getDouble(env, cam, "getNearClip"), fa = getDouble(env, cam, "getFarClip");
    persp = (*env)->IsInstanceOf(env, cam,
        (*env)->FindClass(env, "melvotra/scene3d/nativebuffered/PerspectiveCamera"));
    hh = (persp ? n * tan(getDouble(env, cam, "getFOV") / 2) : getDouble(env, cam, "getWorldHeight") / 2)
        / getDouble(env, cam, "getZoom");
    /* unit forward f, right s = f x up and true up u = s x f */
    for (i = 0; i < 3; i++)
        f[i] = ref[i] - eye[i];
    cross(f, up, s);
    cross(s, f, u);
    unit(f), unit(s), unit(u), w /= 2, h /= 2;
    if (method == 2) {
        for (i = 0; i < 3; i++)
            d[i] = in[i] / in[3] - eye[i];
        depth = d[0] * f[0] + d[1] * f[1] + d[2] * f[2], k = persp ? n / depth : 1;
        out[0] = ((d[0] * s[0] + d[1] * s[1] + d[2] * s[2]) * k - loc[0]) / (hh * w / h) * w + w;
        out[1] = ((d[0] * u[0] + d[1] * u[1] + d[2] * u[2]) * k - loc[1]) / hh * h + h;
        out[2] = persp ? fa / (fa - n) * (1 - n / depth) : (depth - n) / (fa - n);
    } else {
        depth = persp ? n / (1 - in[2] * (fa - n) / fa) : n + in[2] * (fa - n), k = persp ? depth / n : 1;
        d[0] = (loc[0] + (in[0] - w) / w * hh * w / h) * k, d[1] = (loc[1] + (in[1] - h) / h * hh) * k;
        for (i = 0; i < 3; i++)
            out[i] = eye[i] + s[i] * d[0] + u[i] * d[1] + f[i] * depth;
    }
    memcpy(reply, out, sizeof out);
}

JNIEXPORT void JNICALL
Java_melvotra_io_nativexfer_NativeManager_dispatch(JNIEnv *env, jobject self, jobject commands, jobject replies,
                                                   jint numCommands, jbyte status,
                                                   jint firstLength, jint lastLength)
{
    const unsigned char *cmd = (*env)->GetDirectBufferAddress(env, commands);
    void *reply = (*env)->GetDirectBufferAddress(env, replies);
    const jlong replyCapacity = (*env)->GetDirectBufferCapacity(env, replies);
    const jint end = (*env)->CallIntMethod(env, commands,
        (*env)->GetMethodID(env, (*env)->FindClass(env, "java/nio/Buffer"), "position", "()I"));
    const char *fault = NULL;
    const int continued = s_continued;
    const int lastWhole = numCommands > 1 || !continued; /* the last command's header is here */

    if (numCommands < 1 || firstLength < 1 || lastLength < 1 || firstLength > end || lastLength > end)
        fault = "command lengths do not fit the batch";
    else {
        if (!s_continued)
            fault = checkCommand(cmd, firstLength);
        if (fault == NULL && lastWhole)
            fault = checkCommand(cmd + end - lastLength, lastLength);
    }
    s_continued = status == STATUS_INCOMPLETE;

    /* every result the Java side reads after this batch is zero */
    memset(reply, 0, (size_t)replyCapacity);

    if (fault == NULL && lastWhole && status == STATUS_COMPLETE) {
        const unsigned char *last = cmd + end - lastLength;
        const jint maxSize[2] = { 4096, 4096 }; /* the largest surface a renderer commonly allows */
        if (isExec(last, lastLength, "melvotra.scene3d.nativebuffered.VirtualRenderSurface", 1))
            memcpy(reply, maxSize, sizeof maxSize);
        if (isExec(last, lastLength, "melvotra.scene3d.nativebuffered.ARenderSurface", 0))
            s_laidOut = readInt(last + 5);
        if (numCommands > 1 && last - cmd >= 13 + (continued ? firstLength : 0)
            && isExec(last - 13, 13, "melvotra.scene3d.nativebuffered.ARenderSurface", 0))
            s_laidOut = readInt(last - 13 + 5);
        if ((lastLength >= 13 + 32 && isExec(last, lastLength, "melvotra.scene3d.nativebuffered.Camera", 2))
            || (lastLength >= 13 + 24 && isExec(last, lastLength, "melvotra.scene3d.nativebuffered.Camera", 3)))
            convert(env, readInt(last + 5), readInt(last + 9), last + 13, reply);
    }

    if (fault != NULL)
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), fault);
}

JNIEXPORT void JNICALL
Java_melvotra_scene3d_nativebuffered_RenderComponent_lock(JNIEnv *env, jobject self, jint surfKey)
{
    /* no drawing context to make current */
}

JNIEXPORT void JNICALL
Java_melvotra_scene3d_nativebuffered_RenderComponent_unlock(JNIEnv *env, jobject self, jint surfKey)
{
}

JNIEXPORT jboolean JNICALL
Java_melvotra_scene3d_nativebuffered_RenderComponent_initResources(JNIEnv *env, jobject self, jint surfKey,
                                                                   jint sharedCtxKey)
{
    /* the surface counts as ready, so the Java side goes on to render into it */
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_melvotra_scene3d_nativebuffered_RenderComponent_freeResources(JNIEnv *env, jobject self, jint surfKey)
{
}

JNIEXPORT jobject JNICALL
Java_melvotra_scene3d_nativebuffered_Image_allocate(JNIEnv *env, jobject self, jint objectKey, jint width,
                                                    jint height)
{
    /* RGB pixels, zeroed. A buffer handed to Java is never freed, since duplicates of it may
       outlive the image. */
    const jlong size = (jlong)width * height * 3;
    void *pixels = size > 0 ? calloc((size_t)size, 1) : NULL;
    if (pixels == NULL && size > 0)
        return NULL;
    return (*env)->NewDirectByteBuffer(env, pixels ? pixels : calloc(1, 1), size);
}

JNIEXPORT jobject JNICALL
Java_eltabex_mv_Object3DPicker_pickRayObjects(JNIEnv *env, jobject self, jint key,
                                              jdouble sx, jdouble sy, jdouble sz,
                                              jdouble ex, jdouble ey, jdouble ez, jdouble tolerance)
{
    return NULL; /* nothing picked */
}

JNIEXPORT jobject JNICALL
Java_eltabex_mv_Object3DPicker_pickFrustumObjects(JNIEnv *env, jobject self, jint key,
                                                  jdouble a0, jdouble a1, jdouble a2, jdouble b0, jdouble b1, jdouble b2,
                                                  jdouble c0, jdouble c1, jdouble c2, jdouble d0, jdouble d1, jdouble d2,
                                                  jdouble e0, jdouble e1, jdouble e2, jdouble f0, jdouble f1, jdouble f2,
                                                  jdouble g0, jdouble g1, jdouble g2, jdouble h0, jdouble h1, jdouble h2,
                                                  jboolean containedOnly)
{
    return NULL; /* nothing picked */
}

JNIEXPORT jobject JNICALL
Java_eltabex_Win32Native_jniGetProxyConfig(JNIEnv *env, jclass cls)
{
    jclass pcClass = (*env)->FindClass(env, "eltabex/Win32Native$ProxyConfig");
    jobject pc;
    if (pcClass == NULL)
        return NULL;
    pc = (*env)->NewObject(env, pcClass, (*env)->GetMethodID(env, pcClass, "<init>", "()V"));
    if (pc != NULL) {
        jfieldID type = (*env)->GetFieldID(env, pcClass, "type", "I");
        jfieldID direct = (*env)->GetStaticFieldID(env, cls, "PROXY_CONFIG_DIRECT", "I");
        (*env)->SetIntField(env, pc, type, (*env)->GetStaticIntField(env, cls, direct));
    }
    return pc;
}
