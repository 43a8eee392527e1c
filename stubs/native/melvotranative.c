/*
 * Stand-in for the native renderer host library behind melvotra.io.nativexfer (the C++ DLL that
 * mirrors the Java scene objects and draws them) and behind eltabex.Win32Native. It is not a
 * renderer: it takes the class keys and the command batches as the Java side lays them out,
 * checks their framing, and answers every read-back with zeros but the maximum surface size. Surfaces are never drawn, picks
 * find nothing, and the proxy configuration is "direct".
 *
 * Command batch (NativeManager): each command starts with a command byte; create, exec method and
 * exec static method go on with an int class key, create and exec method with an int object key,
 * update and delete with an int object key alone. A batch may end inside a command (status
 * incomplete); the next batch then starts with that command's remaining bytes.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

enum { CMD_CREATE, CMD_DELETE, CMD_UPDATE, CMD_EXEC, CMD_EXEC_STATIC };
enum { STATUS_COMPLETE, STATUS_INCOMPLETE };

static pthread_mutex_t s_classLock = PTHREAD_MUTEX_INITIALIZER;
static char **s_classNames = NULL;
static int s_numClasses = 0;
static int s_continued = 0; /* the last batch ended inside a command */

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
    const int lastWhole = numCommands > 1 || !s_continued; /* the last command's header is here */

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

    /* but for VirtualRenderSurface.getMaximumSize (method 1), which answers the largest surface
       a renderer commonly allows */
    if (fault == NULL && lastWhole && status == STATUS_COMPLETE && lastLength >= 13
        && cmd[end - lastLength] == CMD_EXEC && readInt(cmd + end - lastLength + 9) == 1) {
        const jint classKey = readInt(cmd + end - lastLength + 1), maxSize[2] = { 4096, 4096 };
        pthread_mutex_lock(&s_classLock);
        if (strcmp(s_classNames[classKey], "melvotra.scene3d.nativebuffered.VirtualRenderSurface") == 0)
            memcpy(reply, maxSize, sizeof maxSize);
        pthread_mutex_unlock(&s_classLock);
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
