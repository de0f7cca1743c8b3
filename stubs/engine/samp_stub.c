/*
 * Stand-in for the game engine's native library libsamp.so. It implements every native method the
 * app declares (SAMP, Hud, Tab, AttachEdit): each call is logged with its arguments to stderr and
 * kept in a small buffer, and plain values are returned (false, 0, zeros). There is no game logic;
 * only initializeSAMP also builds and shows the HUD on the game activity, as the engine does once it
 * is up. Tests read (and clear) the buffer through the static native String takeCalls() of a test
 * class com.calbetia.roleplay.game.EngineProbe, one call per line. Its setInVehicle/setSeatbelt set
 * what isPlayerInVehicle/isSeatbeltOn answer (false until a test sets them); setInVehicle also shows
 * or hides the speedometer as the engine does when the player gets in or out of a vehicle
 * (GTASA.vehicleChanged).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static char calls[65536];
static size_t calls_len;
static jboolean in_vehicle, seatbelt;

static void logcall(const char *fmt, ...) {
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    fprintf(stderr, "[samp-stub] %s\n", line);
    fflush(stderr);
    size_t n = strlen(line);
    if (calls_len + n + 2 > sizeof calls) calls_len = 0;
    memcpy(calls + calls_len, line, n);
    calls_len += n;
    calls[calls_len++] = '\n';
    calls[calls_len] = '\0';
}

/* Copies a Java string (or byte[] as UTF-8) into buf for logging. */
static const char *jstr(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) return "null";
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

static const char *jbytes(JNIEnv *env, jbyteArray a, char *buf, size_t size) {
    if (a == NULL) return "null";
    jsize n = (*env)->GetArrayLength(env, a);
    if ((size_t) n >= size) n = (jsize) size - 1;
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) buf);
    buf[n] = '\0';
    return buf;
}

#define B(x) ((x) ? "true" : "false")

/* ---- com.calbetia.roleplay.game.SAMP ---- */
#define SAMP(name) Java_com_calbetia_roleplay_game_SAMP_##name

JNIEXPORT void JNICALL SAMP(onEventBackPressed)(JNIEnv *env, jobject self) { logcall("SAMP.onEventBackPressed()"); }
JNIEXPORT void JNICALL SAMP(onInputEnd)(JNIEnv *env, jobject self, jbyteArray data) {
    char b[512];
    logcall("SAMP.onInputEnd(%s)", jbytes(env, data, b, sizeof b));
}
JNIEXPORT void JNICALL SAMP(sendDialogResponse)(JNIEnv *env, jobject self, jint dialogId, jint response, jint listItem, jbyteArray input) {
    char b[512];
    logcall("SAMP.sendDialogResponse(%d, %d, %d, %s)", dialogId, response, listItem, jbytes(env, input, b, sizeof b));
}
JNIEXPORT void JNICALL SAMP(reloadHudButtons)(JNIEnv *env, jobject self) { logcall("SAMP.reloadHudButtons()"); }
JNIEXPORT void JNICALL SAMP(reloadModTextures)(JNIEnv *env, jobject self) { logcall("SAMP.reloadModTextures()"); }
JNIEXPORT jboolean JNICALL SAMP(isVoiceMicEnabled)(JNIEnv *env, jobject self) { logcall("SAMP.isVoiceMicEnabled()"); return JNI_FALSE; }
JNIEXPORT void JNICALL SAMP(setVoiceMicEnabled)(JNIEnv *env, jobject self, jboolean on) { logcall("SAMP.setVoiceMicEnabled(%s)", B(on)); }
JNIEXPORT jboolean JNICALL SAMP(isVoiceListenEnabled)(JNIEnv *env, jobject self) { logcall("SAMP.isVoiceListenEnabled()"); return JNI_FALSE; }
JNIEXPORT void JNICALL SAMP(setVoiceListenEnabled)(JNIEnv *env, jobject self, jboolean on) { logcall("SAMP.setVoiceListenEnabled(%s)", B(on)); }
JNIEXPORT void JNICALL SAMP(retryVoiceRecord)(JNIEnv *env, jobject self) { logcall("SAMP.retryVoiceRecord()"); }
/* Like the engine once it is up, this builds the HUD on the game activity, new Hud(activity), and
 * shows it: GameJoinUtils.showView(hud.hudRoot). */
JNIEXPORT void JNICALL SAMP(initializeSAMP)(JNIEnv *env, jobject self) {
    logcall("SAMP.initializeSAMP()");
    jclass hud = (*env)->FindClass(env, "com/calbetia/roleplay/game/ui/Hud");
    jclass utils = (*env)->FindClass(env, "app/game/GameJoinUtils");
    if (hud != NULL && utils != NULL) {
        jmethodID ctor = (*env)->GetMethodID(env, hud, "<init>", "(Lcom/nvidia/devtech/NvEventQueueActivity;)V");
        jobject h = ctor != NULL ? (*env)->NewObject(env, hud, ctor, self) : NULL;
        jfieldID root = (*env)->GetFieldID(env, hud, "hudRoot", "Landroidx/constraintlayout/widget/ConstraintLayout;");
        jmethodID show = (*env)->GetStaticMethodID(env, utils, "showView", "(Landroid/view/View;)V");
        if (h != NULL && root != NULL && show != NULL)
            (*env)->CallStaticVoidMethod(env, utils, show, (*env)->GetObjectField(env, h, root));
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}
JNIEXPORT void JNICALL SAMP(rejoinFromBackend)(JNIEnv *env, jobject self) { logcall("SAMP.rejoinFromBackend()"); }

/* ---- com.calbetia.roleplay.game.ui.Hud ---- */
#define HUD(name) Java_com_calbetia_roleplay_game_ui_Hud_##name

JNIEXPORT void JNICALL HUD(clickCameraMode)(JNIEnv *env, jobject self) { logcall("Hud.clickCameraMode()"); }
JNIEXPORT void JNICALL HUD(exitCurrentVehicle)(JNIEnv *env, jobject self) { logcall("Hud.exitCurrentVehicle()"); }
JNIEXPORT jint JNICALL HUD(getArmedWeaponId)(JNIEnv *env, jobject self) { logcall("Hud.getArmedWeaponId()"); return 0; }
JNIEXPORT jintArray JNICALL HUD(getWeaponWheelData)(JNIEnv *env, jobject self) {
    logcall("Hud.getWeaponWheelData()");
    return (*env)->NewIntArray(env, 13 * 3); /* 13 slots of {weapon id, total ammo, clip ammo}, all 0 */
}
JNIEXPORT jboolean JNICALL HUD(isPlayerInVehicle)(JNIEnv *env, jobject self) { logcall("Hud.isPlayerInVehicle()"); return in_vehicle; }
JNIEXPORT jboolean JNICALL HUD(isSeatbeltOn)(JNIEnv *env, jobject self) { logcall("Hud.isSeatbeltOn()"); return seatbelt; }
JNIEXPORT void JNICALL HUD(onTabOpen)(JNIEnv *env, jobject self) { logcall("Hud.onTabOpen()"); }
JNIEXPORT void JNICALL HUD(playGameSound)(JNIEnv *env, jobject self, jint id) { logcall("Hud.playGameSound(%d)", id); }
JNIEXPORT void JNICALL HUD(pulsePadKey)(JNIEnv *env, jobject self, jint key) { logcall("Hud.pulsePadKey(%d)", key); }
JNIEXPORT void JNICALL HUD(sendGameCommand)(JNIEnv *env, jobject self, jstring command) {
    char b[512];
    logcall("Hud.sendGameCommand(%s)", jstr(env, command, b, sizeof b));
}
JNIEXPORT void JNICALL HUD(setActionKeysVisible)(JNIEnv *env, jobject self, jboolean v) { logcall("Hud.setActionKeysVisible(%s)", B(v)); }
JNIEXPORT void JNICALL HUD(setArmedWeaponId)(JNIEnv *env, jobject self, jint id) { logcall("Hud.setArmedWeaponId(%d)", id); }
JNIEXPORT void JNICALL HUD(setLocalEngineState)(JNIEnv *env, jobject self, jboolean on) { logcall("Hud.setLocalEngineState(%s)", B(on)); }
JNIEXPORT void JNICALL HUD(setLocalHighBeamState)(JNIEnv *env, jobject self, jboolean on) { logcall("Hud.setLocalHighBeamState(%s)", B(on)); }
JNIEXPORT void JNICALL HUD(setLocalLightsState)(JNIEnv *env, jobject self, jboolean on) { logcall("Hud.setLocalLightsState(%s)", B(on)); }
JNIEXPORT void JNICALL HUD(setVehicleIndicator)(JNIEnv *env, jobject self, jint mode) { logcall("Hud.setVehicleIndicator(%d)", mode); }
JNIEXPORT void JNICALL HUD(stopAudioStream)(JNIEnv *env, jobject self) { logcall("Hud.stopAudioStream()"); }
JNIEXPORT void JNICALL HUD(toggleVehicleLock)(JNIEnv *env, jobject self) { logcall("Hud.toggleVehicleLock()"); }
JNIEXPORT void JNICALL HUD(toggleVehicleWindows)(JNIEnv *env, jobject self) { logcall("Hud.toggleVehicleWindows()"); }
JNIEXPORT void JNICALL HUD(WeaponChanged)(JNIEnv *env, jobject self) { logcall("Hud.WeaponChanged()"); }

/* ---- com.calbetia.roleplay.game.ui.tab.Tab ---- */
JNIEXPORT void JNICALL Java_com_calbetia_roleplay_game_ui_tab_Tab_onTabClose(JNIEnv *env, jobject self) { logcall("Tab.onTabClose()"); }
JNIEXPORT void JNICALL Java_com_calbetia_roleplay_game_ui_tab_Tab_requestPingRefresh(JNIEnv *env, jobject self) { logcall("Tab.requestPingRefresh()"); }

/* ---- com.calbetia.roleplay.game.ui.AttachEdit ---- */
JNIEXPORT void JNICALL Java_com_calbetia_roleplay_game_ui_AttachEdit_Exit(JNIEnv *env, jobject self) { logcall("AttachEdit.Exit()"); }
JNIEXPORT void JNICALL Java_com_calbetia_roleplay_game_ui_AttachEdit_AttachClick(JNIEnv *env, jobject self, jint index, jboolean exist) {
    logcall("AttachEdit.AttachClick(%d, %s)", index, B(exist));
}
JNIEXPORT void JNICALL Java_com_calbetia_roleplay_game_ui_AttachEdit_Save(JNIEnv *env, jobject self) { logcall("AttachEdit.Save()"); }

/* ---- test probe: returns the calls logged since the last take, and clears them ---- */
JNIEXPORT jstring JNICALL Java_com_calbetia_roleplay_game_EngineProbe_takeCalls(JNIEnv *env, jclass cls) {
    jstring s = (*env)->NewStringUTF(env, calls);
    calls_len = 0;
    calls[0] = '\0';
    return s;
}
/* Getting in or out of a vehicle: the engine's HUD part of it is GTASA.vehicleChanged(on). */
JNIEXPORT void JNICALL Java_com_calbetia_roleplay_game_EngineProbe_setInVehicle(JNIEnv *env, jclass cls, jboolean on) {
    in_vehicle = on;
    jclass gtasa = (*env)->FindClass(env, "com/calbetia/roleplay/game/GTASA");
    jmethodID changed = gtasa != NULL ? (*env)->GetStaticMethodID(env, gtasa, "vehicleChanged", "(Z)V") : NULL;
    if (changed != NULL) (*env)->CallStaticVoidMethod(env, gtasa, changed, on);
}
JNIEXPORT void JNICALL Java_com_calbetia_roleplay_game_EngineProbe_setSeatbelt(JNIEnv *env, jclass cls, jboolean on) { seatbelt = on; }
