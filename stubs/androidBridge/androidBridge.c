/*
 * Stand-in for the game's C++ engine (libandroidBridge), which is not part of this repository.
 * It exports one JNI function for every native method the Java side declares so the Java code
 * can run. It is passive: it never calls back into Java. Void methods do nothing; the save and
 * load methods keep a small in-memory key/value table; the device UUID is kept and returned.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define TABLE_SIZE 256

typedef struct {
    char *key;
    int intValue;
    char *stringValue;
} Entry;

static Entry table[TABLE_SIZE];
static int tableCount = 0;
static char *deviceUUID = NULL;

static char *copyString(JNIEnv *env, jstring s) {
    const char *chars;
    char *copy;
    if (s == NULL) {
        return strdup("");
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* Finds the entry for key; creates it when create is set and the table has room. */
static Entry *findEntry(JNIEnv *env, jstring key, int create) {
    char *k = copyString(env, key);
    int i;
    for (i = 0; i < tableCount; i++) {
        if (strcmp(table[i].key, k) == 0) {
            free(k);
            return &table[i];
        }
    }
    if (!create || tableCount == TABLE_SIZE) {
        free(k);
        return NULL;
    }
    table[tableCount].key = k;
    table[tableCount].intValue = 0;
    table[tableCount].stringValue = NULL;
    return &table[tableCount++];
}

JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_saveInt(JNIEnv *env, jobject self, jstring key, jint value) {
    Entry *e = findEntry(env, key, 1);
    if (e != NULL) e->intValue = value;
}

JNIEXPORT jint JNICALL Java_jp_selvevik_globalClass_Native_loadInt(JNIEnv *env, jobject self, jstring key) {
    Entry *e = findEntry(env, key, 0);
    return e != NULL ? e->intValue : 0;
}

JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_saveString(JNIEnv *env, jobject self, jstring key, jstring value) {
    Entry *e = findEntry(env, key, 1);
    if (e != NULL) {
        free(e->stringValue);
        e->stringValue = copyString(env, value);
    }
}

JNIEXPORT jstring JNICALL Java_jp_selvevik_globalClass_Native_loadString(JNIEnv *env, jobject self, jstring key) {
    Entry *e = findEntry(env, key, 0);
    return (*env)->NewStringUTF(env, e != NULL && e->stringValue != NULL ? e->stringValue : "");
}

JNIEXPORT jstring JNICALL Java_jp_selvevik_globalClass_Native_initDeviceUUID(JNIEnv *env, jobject self, jstring uuid) {
    free(deviceUUID);
    deviceUUID = copyString(env, uuid);
    return (*env)->NewStringUTF(env, deviceUUID);
}

JNIEXPORT jstring JNICALL Java_jp_selvevik_globalClass_Native_getUUID(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, deviceUUID != NULL ? deviceUUID : "");
}

/* The stand-in has no resource table: every name counts as present and keeps its own name. */
JNIEXPORT jstring JNICALL Java_jp_selvevik_globalClass_Native_getSoundResourceName(JNIEnv *env, jclass cls, jstring name) {
    return name;
}

JNIEXPORT jboolean JNICALL Java_jp_selvevik_globalClass_Native_isExistsResource(JNIEnv *env, jclass cls, jstring name) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackAsyncOpe(JNIEnv *env, jobject self, jlong mNativePointer, jboolean isMainGL) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackIndicatorOnKey(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackPostDataUtilitySuccess(JNIEnv *env, jobject self, jlong mNativePointer, jbyteArray data) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackPostDataUtilityFail(JNIEnv *env, jobject self, jlong mNativePointer, jstring result, jint resultCode) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackDataUploadSuccess(JNIEnv *env, jobject self, jlong mNativePointer, jbyteArray data) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackDataUploadFail(JNIEnv *env, jobject self, jlong mNativePointer, jstring result, jint resultCode) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackCheckDeviceBrand(JNIEnv *env, jobject self, jstring name) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callbackDropboxResult(JNIEnv *env, jobject self, jboolean success, jstring error, jstring data) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_myGameNew(JNIEnv *env, jclass cls) {}
JNIEXPORT jbyteArray JNICALL Java_jp_selvevik_globalClass_Native_readResource(JNIEnv *env, jclass cls, jstring name) { return NULL; }
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_NATIVETESTTRACE(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_appOnDestroy(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_appOnPause(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_appOnStart(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_appOnStop(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_appTouches(JNIEnv *env, jobject self, jint action, jfloat x, jfloat y, jint id) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_appTouchesBeganAsync(JNIEnv *env, jobject self) {}
JNIEXPORT jboolean JNICALL Java_jp_selvevik_globalClass_Native_callBackEditTextCheckAddText(JNIEnv *env, jobject self, jstring addText, jstring text, jboolean isInput) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_jp_selvevik_globalClass_Native_callBackEditTextCheckTextNum(JNIEnv *env, jobject self, jstring text, jboolean isInput) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackEditTextEnd(JNIEnv *env, jobject self, jboolean isChangeOK) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackImageViewTap(JNIEnv *env, jobject self, jlong parentPointer) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackPutDataToURLEnd(JNIEnv *env, jobject self, jlong mNativePointer, jstring error) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackScaleGesture(JNIEnv *env, jobject self, jfloat scale, jboolean isScaling) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackScrollView(JNIEnv *env, jobject self, jlong parentPointer, jint x, jint y) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackWebDataDownloadEnd(JNIEnv *env, jobject self, jlong mNativePointer, jstring path, jstring url, jstring error, jstring callBackThreadName) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_callBackWebDataDownloadProgress(JNIEnv *env, jobject self, jlong mNativePointer, jint allDataSize, jint recieveDataSize, jstring callBackThreadName) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_createAlertFromCreateAlertBridge(JNIEnv *env, jobject self, jobject bridge, jstring title, jstring message, jstring b1, jstring b2, jstring b3) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_createAlertNetworkDisconnect(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_deleteAllAlert(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_deleteTexture(JNIEnv *env, jobject self, jlong texturePointer) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_initGraphicsUtil(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_initObject(JNIEnv *env, jobject self, jstring osVersion, jint sdkInt, jstring model, jobject activity, jobject sound, jobject adCtr, jobject store) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_initSurface(JNIEnv *env, jobject self, jfloat p0, jfloat p1, jint p2, jint p3, jint p4, jint p5, jint p6, jint p7, jint p8, jint p9, jfloat p10, jfloat p11) {}
JNIEXPORT jboolean JNICALL Java_jp_selvevik_globalClass_Native_isAlertOpen(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_jp_selvevik_globalClass_Native_isNoFlickSystemViewScroll(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_jp_selvevik_globalClass_Native_mainLoop(JNIEnv *env, jobject self, jint frame) { return JNI_FALSE; }
JNIEXPORT jlong JNICALL Java_jp_selvevik_globalClass_Native_newTexture2D(JNIEnv *env, jobject self, jobject bitmap) { return 0; }
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_onDeepLinkQuery(JNIEnv *env, jobject self, jstring query) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_onDisableBannerTouch(JNIEnv *env, jobject self, jint value) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_onEndClick(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_onGetAdPoint(JNIEnv *env, jobject self, jint point) {}
JNIEXPORT jboolean JNICALL Java_jp_selvevik_globalClass_Native_onNotchSize(JNIEnv *env, jobject self, jboolean isNotch, jfloat top, jfloat bottom) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL Java_jp_selvevik_globalClass_Native_onPostSNS(JNIEnv *env, jobject self, jstring snsName, jint cardNo) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_jp_selvevik_globalClass_Native_onPressBackButton(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_onPushRecieved(JNIEnv *env, jobject self, jobjectArray keys, jobjectArray values) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_onRakutenAchieved(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_onSurfaceCreated(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_onVideoAdClosed(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_onVideoAdRewardOK(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_onVideoAdStart(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_rankingEndCardScene(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Native_showEndAlert(JNIEnv *env, jobject self) {}
JNIEXPORT jboolean JNICALL Java_jp_selvevik_globalClass_Native_waitStartFlickSystemViewScroll(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_jp_selvevik_globalClass_AdController_getAdName(JNIEnv *env, jobject self, jstring type, jboolean first) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jint JNICALL Java_jp_selvevik_globalClass_AdController_getGDPRState(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jboolean JNICALL Java_jp_selvevik_globalClass_AdController_isAdUse(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_AdController_pauseAllBanner(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_AdController_restartAllBanner(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_AdController_resumeAllBanner(JNIEnv *env, jobject self) {}
JNIEXPORT jint JNICALL Java_jp_selvevik_globalClass_AdController_getDataMap(JNIEnv *env, jobject self, jstring key) { return 0; }
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_AdController_showCutinAdinWall(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Banner_addBannerCallBack(JNIEnv *env, jobject self, jint no) {}
JNIEXPORT void JNICALL Java_jp_selvevik_globalClass_Banner_restart(JNIEnv *env, jobject self, jint no) {}
JNIEXPORT void JNICALL Java_melriria_app_common_CommonActivity_initActivity(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_melriria_app_common_CommonActivity_callBackPickOK(JNIEnv *env, jobject self, jboolean isOK) {}
JNIEXPORT void JNICALL Java_melriria_app_common_CommonActivity_callBackPick(JNIEnv *env, jobject self, jobject bitmap, jint width, jint height) {}
JNIEXPORT void JNICALL Java_melriria_app_common_CommonActivity_nendAdSetTimer(JNIEnv *env, jobject self, jint sec) {}
JNIEXPORT void JNICALL Java_melriria_app_common_CommonActivity_nendAdInit(JNIEnv *env, jobject self) {}
