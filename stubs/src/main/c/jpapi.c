/*
 * Stand-in for the product's native libraries behind the in-program API: profiler
 * (JPPerformanceAPIImpl), memorydebugger (JPHeapAPIImpl) and coverage (JPCoverageAPI), which
 * cannot be had. Each call is handed to the stand-in agent running in the same JVM
 * (com.klg.dratafen.standin.agent.Agent.api); without the agent, or when it runs another
 * analysis, every call returns false. One source, built by the Maven build into
 * libprofiler.so, libmemorydebugger.so and libcoverage.so.
 */
#include <jni.h>

/* the analysis codes and operations of Agent.api */
#define PERFORMANCE 1
#define COVERAGE 2
#define MEMORY 8
#define IS_RUNNING 0
#define SAVE 1
#define CLEAR 2
#define START_USE_CASE 3
#define FINISH_USE_CASE 4
#define REQUEST_GC 5

static jboolean call(JNIEnv *env, jint analysis, jint op, jstring arg, jboolean flag)
{
    jclass agent = (*env)->FindClass(env, "com/klg/dratafen/standin/agent/Agent");
    jmethodID api;
    jboolean result;
    if (agent == NULL) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    api = (*env)->GetStaticMethodID(env, agent, "api", "(IILjava/lang/String;Z)Z");
    if (api == NULL) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    result = (*env)->CallStaticBooleanMethod(env, agent, api, analysis, op, arg, flag);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    return result;
}

/* profiler */
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_profiler_api_JPPerformanceAPIImpl_IsRunning(JNIEnv *env, jobject o)
{ return call(env, PERFORMANCE, IS_RUNNING, NULL, JNI_FALSE); }
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_profiler_api_JPPerformanceAPIImpl_Save(JNIEnv *env, jobject o, jstring path)
{ return call(env, PERFORMANCE, SAVE, path, JNI_FALSE); }
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_profiler_api_JPPerformanceAPIImpl_Clear(JNIEnv *env, jobject o)
{ return call(env, PERFORMANCE, CLEAR, NULL, JNI_FALSE); }
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_profiler_api_JPPerformanceAPIImpl_StartUseCase(JNIEnv *env, jobject o)
{ return call(env, PERFORMANCE, START_USE_CASE, NULL, JNI_TRUE); }
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_profiler_api_JPPerformanceAPIImpl_FinishUseCase(JNIEnv *env, jobject o, jstring name)
{ return call(env, PERFORMANCE, FINISH_USE_CASE, name, JNI_FALSE); }
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_profiler_api_JPPerformanceAPIImpl_RequestGC(JNIEnv *env, jobject o)
{ return call(env, PERFORMANCE, REQUEST_GC, NULL, JNI_FALSE); }

/* memorydebugger */
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_memorydebugger_api_JPHeapAPIImpl_IsRunning(JNIEnv *env, jobject o)
{ return call(env, MEMORY, IS_RUNNING, NULL, JNI_FALSE); }
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_memorydebugger_api_JPHeapAPIImpl_Save(JNIEnv *env, jobject o, jstring path, jboolean clear)
{ return call(env, MEMORY, SAVE, path, clear); }
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_memorydebugger_api_JPHeapAPIImpl_StartUseCase(JNIEnv *env, jobject o, jboolean clear)
{ return call(env, MEMORY, START_USE_CASE, NULL, clear); }
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_memorydebugger_api_JPHeapAPIImpl_FinishUseCase(JNIEnv *env, jobject o, jstring name, jboolean report)
{ return call(env, MEMORY, FINISH_USE_CASE, name, report); }
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_memorydebugger_api_JPHeapAPIImpl_RequestGC(JNIEnv *env, jobject o)
{ return call(env, MEMORY, REQUEST_GC, NULL, JNI_FALSE); }

/* coverage (static natives) */
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_coverage_api_JPCoverageAPI_IsRunning(JNIEnv *env, jclass c)
{ return call(env, COVERAGE, IS_RUNNING, NULL, JNI_FALSE); }
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_coverage_api_JPCoverageAPI_Save(JNIEnv *env, jclass c, jstring path)
{ return call(env, COVERAGE, SAVE, path, JNI_FALSE); }
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_coverage_api_JPCoverageAPI_Clear(JNIEnv *env, jclass c)
{ return call(env, COVERAGE, CLEAR, NULL, JNI_FALSE); }
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_coverage_api_JPCoverageAPI_StartUseCase(JNIEnv *env, jclass c)
{ return call(env, COVERAGE, START_USE_CASE, NULL, JNI_TRUE); }
JNIEXPORT jboolean JNICALL Java_com_obnero_dratafen_coverage_api_JPCoverageAPI_FinishUseCase(JNIEnv *env, jclass c, jstring name)
{ return call(env, COVERAGE, FINISH_USE_CASE, name, JNI_FALSE); }
