/*
 * Stand-in for the Xamarin.Android runtime's native side: mono.android.Runtime.register binds each
 * "n_name:(signature)V:Handler" line to the peer's native method with RegisterNatives. A bound call
 * hands the managed type, the handler and the arguments to Runtime.call, which records them, then
 * runs the base class's method of the same name less "n_" non-virtually on the same object.
 * JNI does not tell a native function which method it stands for, so each slot has entry points
 * of its own, one for each count of reference parameters from zero to three.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 16

static struct {
    jstring type, handler;
    jclass base;
    jmethodID method;
} slots[SLOTS];
static int used;
static jclass runtime, object;
static jmethodID call;

static void forward(JNIEnv *env, int slot, jobject self, int count, jobject *refs)
{
    jvalue args[3];
    jobjectArray arguments = (*env)->NewObjectArray(env, count, object, NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, arguments, i, refs[i]);
        args[i].l = refs[i];
    }
    (*env)->CallStaticVoidMethod(env, runtime, call, slots[slot].type, slots[slot].handler, arguments);
    if (!(*env)->ExceptionCheck(env))
        (*env)->CallNonvirtualVoidMethodA(env, self, slots[slot].base, slots[slot].method, args);
}

#define EACH(X) X(0) X(1) X(2) X(3) X(4) X(5) X(6) X(7) X(8) X(9) X(10) X(11) X(12) X(13) X(14) X(15)
#define ENTRY_POINTS(n) \
    static void a0_##n(JNIEnv *e, jobject o) { forward(e, n, o, 0, NULL); } \
    static void a1_##n(JNIEnv *e, jobject o, jobject a) { jobject r[] = {a}; forward(e, n, o, 1, r); } \
    static void a2_##n(JNIEnv *e, jobject o, jobject a, jobject b) { jobject r[] = {a, b}; forward(e, n, o, 2, r); } \
    static void a3_##n(JNIEnv *e, jobject o, jobject a, jobject b, jobject c) \
    { jobject r[] = {a, b, c}; forward(e, n, o, 3, r); }
#define ENTRIES(n) {a0_##n, a1_##n, a2_##n, a3_##n},
EACH(ENTRY_POINTS)
static void *entries[SLOTS][4] = {EACH(ENTRIES)};

static int parameters(const char *signature)
{
    int count = 0;
    for (const char *p = signature + 1; *p != ')'; p++, count++) {
        while (*p == '[')
            p++;
        if (*p == 'L')
            p = strchr(p, ';');
    }
    return count;
}

JNIEXPORT void JNICALL Java_mono_android_Runtime_register(JNIEnv *env, jclass cls, jstring managedType,
                                                          jclass nativeClass, jstring methods)
{
    if (!runtime) {
        runtime = (*env)->NewGlobalRef(env, cls);
        object = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
        call = (*env)->GetStaticMethodID(env, cls, "call", "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V");
    }
    const char *chars = (*env)->GetStringUTFChars(env, methods, NULL);
    char *list = strdup(chars), *rest, *line;
    (*env)->ReleaseStringUTFChars(env, methods, chars);
    jstring type = (*env)->NewGlobalRef(env, managedType);
    jclass base = (*env)->NewGlobalRef(env, (*env)->GetSuperclass(env, nativeClass));
    for (line = strtok_r(list, "\n", &rest); line; line = strtok_r(NULL, "\n", &rest)) {
        char *signature = strchr(line, ':'), *handler = strrchr(line, ':');
        *signature++ = 0;
        *handler++ = 0;
        int count = parameters(signature);
        if (used == SLOTS || count > 3) {
            (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), line);
            break;
        }
        jmethodID method = (*env)->GetMethodID(env, base, line + 2, signature);
        JNINativeMethod native = {line, signature, entries[used][count]};
        if (!method || (*env)->RegisterNatives(env, nativeClass, &native, 1) != 0)
            break;
        slots[used].type = type;
        slots[used].handler = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, handler));
        slots[used].base = base;
        slots[used++].method = method;
    }
    free(list);
}
