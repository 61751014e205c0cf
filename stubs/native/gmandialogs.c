/* Stand-in for the macOS JNI library libgmandialogs, written for Aer: each native method of
 * aer.AerDialogs hands its call to the static method of the same name and signature on the Java
 * class gmandialogs.GManDialogs, which does the work with JavaFX. */
#include <jni.h>

#define FORWARD(ret, kind, name, sig, params, ...) \
    JNIEXPORT ret JNICALL Java_aer_AerDialogs_##name params \
    { \
        jclass c = (*env)->FindClass(env, "gmandialogs/GManDialogs"); \
        jmethodID m = c ? (*env)->GetStaticMethodID(env, c, #name, sig) : NULL; \
        return m ? (ret) (*env)->CallStatic##kind##Method(env, c, m, ##__VA_ARGS__) : (ret) 0; \
    }

#define STR "Ljava/lang/String;"

FORWARD(jint, Int, modifyWindows, "()I", (JNIEnv *env, jclass k))
FORWARD(jint, Int, enterFullScreen, "()I", (JNIEnv *env, jclass k))
FORWARD(jint, Int, closeSheetifiedWindow, "()I", (JNIEnv *env, jclass k))
FORWARD(jint, Int, sheetifyWindow, "()I", (JNIEnv *env, jclass k))
FORWARD(jint, Int, initProgressDialog, "()I", (JNIEnv *env, jclass k))
FORWARD(jint, Int, updateProgressDialog, "(" STR STR "D)I",
        (JNIEnv *env, jclass k, jstring text, jstring subtext, jdouble progress), text, subtext, progress)
FORWARD(jint, Int, closeProgressDialog, "()I", (JNIEnv *env, jclass k))
FORWARD(jint, Int, setAsAppStore, "()I", (JNIEnv *env, jclass k))
FORWARD(jint, Int, removeRegisterMenuItem, "()I", (JNIEnv *env, jclass k))
FORWARD(jint, Int, runCommandAsNSTask, "(" STR ")I", (JNIEnv *env, jclass k, jstring command), command)
FORWARD(jint, Int, relaunchThyself, "()I", (JNIEnv *env, jclass k))
FORWARD(jint, Int, showTextEntrySheetDialog, "(" STR STR STR STR STR ")I",
        (JNIEnv *env, jclass k, jstring title, jstring message, jstring b1, jstring b2, jstring identity),
        title, message, b1, b2, identity)
FORWARD(jint, Int, showMacColorPopover, "(DD)I", (JNIEnv *env, jclass k, jdouble x, jdouble y), x, y)
FORWARD(jint, Int, modifyMenuBar, "()I", (JNIEnv *env, jclass k))
FORWARD(jint, Int, showMacContextMenuWithJSON, "(DD" STR ")I",
        (JNIEnv *env, jclass k, jdouble x, jdouble y, jstring json), x, y, json)
FORWARD(jint, Int, showMacDialog, "(" STR STR STR STR ")I",
        (JNIEnv *env, jclass k, jstring title, jstring message, jstring b1, jstring b2), title, message, b1, b2)
FORWARD(jint, Int, show3ButtonMacDialog, "(" STR STR STR STR STR ")I",
        (JNIEnv *env, jclass k, jstring title, jstring message, jstring b1, jstring b2, jstring b3),
        title, message, b1, b2, b3)
FORWARD(jstring, Object, showMacTextEntryDialog, "(" STR STR STR STR STR ")" STR,
        (JNIEnv *env, jclass k, jstring title, jstring message, jstring b1, jstring b2, jstring initial),
        title, message, b1, b2, initial)
FORWARD(jint, Int, showSideRect, "()I", (JNIEnv *env, jclass k))
FORWARD(jint, Int, hideSideRect, "()I", (JNIEnv *env, jclass k))
FORWARD(jstring, Object, getMiscMacInfo, "(" STR ")" STR, (JNIEnv *env, jclass k, jstring key), key)
