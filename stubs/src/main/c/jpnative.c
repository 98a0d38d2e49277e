/*
 * Stand-in for the product's native library jpnative (libjpnative.so in the install tree's
 * bin/), which com.klg.dratafen.SystemInterface loads and which cannot be had. It does the six
 * things the console asks of it with POSIX calls:
 *   isDebug        true when the environment variable DRATAFEN_DEBUG is set and not empty
 *   canExecute     access(path, X_OK)
 *   execute0       starts args[0] with args in the working directory; waits up to waitForMillis
 *                  (0 none, negative for ever) and gives the exit status of a process that ended,
 *                  else its process id; 0 if it cannot be started
 *   SetEnv0        setenv for "name=value" (the processes this JVM starts inherit it)
 *   GetFullVersion the product version, "7.0.3"
 *   GetJava2Path   the first java on PATH, else the running JVM's bin/java
 * Built by the Maven build (maven-antrun-plugin) with the machine's gcc.
 */
#include <jni.h>
#include <errno.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

#define VERSION "7.0.3"

JNIEXPORT jboolean JNICALL Java_com_klg_dratafen_SystemInterface_isDebug(JNIEnv *env, jclass cls)
{
    const char *debug = getenv("DRATAFEN_DEBUG");
    return debug != NULL && debug[0] != '\0';
}

JNIEXPORT jboolean JNICALL Java_com_klg_dratafen_SystemInterface_canExecute(JNIEnv *env, jclass cls, jstring path)
{
    const char *p;
    jboolean result;
    if (path == NULL)
        return JNI_FALSE;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL)
        return JNI_FALSE;
    result = access(p, X_OK) == 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return result;
}

JNIEXPORT jint JNICALL Java_com_klg_dratafen_SystemInterface_execute0(JNIEnv *env, jclass cls, jobjectArray args,
    jstring workingDirectory, jstring parentProcess, jint waitForMillis, jboolean fromStartup)
{
    jsize n, i;
    char **argv;
    char *dir = NULL;
    pid_t pid;
    int status;
    long waited = 0;

    if (args == NULL || (n = (*env)->GetArrayLength(env, args)) == 0)
        return 0;
    argv = calloc(n + 1, sizeof(char *));
    for (i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, args, i);
        const char *c = s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
        argv[i] = strdup(c);
        if (s != NULL)
            (*env)->ReleaseStringUTFChars(env, s, c);
    }
    if (workingDirectory != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, workingDirectory, NULL);
        dir = strdup(c);
        (*env)->ReleaseStringUTFChars(env, workingDirectory, c);
    }
    pid = fork();
    if (pid == 0) {
        if (dir != NULL && chdir(dir) != 0)
            _exit(127);
        execvp(argv[0], argv);
        _exit(127);
    }
    for (i = 0; i < n; i++)
        free(argv[i]);
    free(argv);
    free(dir);
    if (pid < 0)
        return 0;
    while (waitForMillis < 0 || waited < waitForMillis) {
        struct timespec tick = {0, 10 * 1000 * 1000};
        pid_t done = waitpid(pid, &status, WNOHANG);
        if (done == pid)
            return WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
        if (done < 0 && errno != EINTR)
            break;
        nanosleep(&tick, NULL);
        waited += 10;
    }
    return pid;
}

JNIEXPORT void JNICALL Java_com_klg_dratafen_SystemInterface_SetEnv0(JNIEnv *env, jclass cls, jstring nameAndValue)
{
    const char *c;
    char *copy, *eq;
    if (nameAndValue == NULL)
        return;
    c = (*env)->GetStringUTFChars(env, nameAndValue, NULL);
    copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, nameAndValue, c);
    eq = strchr(copy, '=');
    if (eq != NULL) {
        *eq = '\0';
        setenv(copy, eq + 1, 1);
    }
    free(copy);
}

JNIEXPORT jstring JNICALL Java_com_klg_dratafen_SystemInterface_GetFullVersion(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, VERSION);
}

JNIEXPORT jstring JNICALL Java_com_klg_dratafen_SystemInterface_GetJava2Path(JNIEnv *env, jclass cls)
{
    const char *path = getenv("PATH");
    jclass system;
    jmethodID get;
    jstring home;
    jstring result = NULL;

    if (path != NULL) {
        char *copy = strdup(path), *dir, *save = NULL;
        for (dir = strtok_r(copy, ":", &save); dir != NULL && result == NULL; dir = strtok_r(NULL, ":", &save)) {
            char *java = malloc(strlen(dir) + 6);
            strcpy(java, dir);
            strcat(java, "/java");
            if (access(java, X_OK) == 0)
                result = (*env)->NewStringUTF(env, java);
            free(java);
        }
        free(copy);
    }
    if (result != NULL)
        return result;
    system = (*env)->FindClass(env, "java/lang/System");
    get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    home = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "java.home"));
    if (home != NULL) {
        const char *h = (*env)->GetStringUTFChars(env, home, NULL);
        char *java = malloc(strlen(h) + 10);
        strcpy(java, h);
        strcat(java, "/bin/java");
        (*env)->ReleaseStringUTFChars(env, home, h);
        result = (*env)->NewStringUTF(env, java);
        free(java);
    }
    return result;
}
