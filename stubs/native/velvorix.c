/*
 * Stand-in for the native core "velvorix" (libvelvorix.so) behind com.velvorix.nat.GameNative.
 * The real library talks to the game's account and payment servers; it is not in the repository.
 * This one talks to no server: it keeps the set* values in C memory and answers each request at
 * once, on the calling thread, by calling the static Java method
 *     GameNative.handleNativeMessage(int state, int requestCode, int responseCode, String message)
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *            -o target/native/libvelvorix.so stubs/native/velvorix.c
 *
 * Values:
 *   set*   keeps a copy of its string (replaced by the next set, null clears it).
 *   getPassportUrl / getUserIdentityNumber return what setPassportUrl / setUserIdentityNumber
 *   kept ("" before any set); every other get* returns "", an empty String[] (getAreaCodeInfos,
 *   getActivityImages), false (isHaveUserRecord, isMultiBind*) or 0 (getActivityImageNum).
 *   initialize() keeps a global ref to GameNative and the handleNativeMessage method id; a
 *   request* or pay call before initialize() throws IllegalStateException.
 *   release() drops the kept values (the class ref stays, so requests still answer).
 *
 * Answers: state is always 0 (the stand-in answered).
 * message is "<call>:<name>=<value>,<name>=<value>..." (pay calls: "<call>:unpaid:..."); a null
 * argument shows as an empty value; secrets (passwords, verify codes, tokens, identity card) show
 * only their name with the value <hidden>, e.g. "requestAccountLogin:account=a,password=<hidden>".
 *
 * Response codes:
 *   0  accepted by the stand-in (every request*)
 *   1  not paid (every pay call; a pay call is never answered as paid)
 *
 * Request codes:
 *   101 requestSdkProfile                 113 requestGuestLogin
 *   102 requestMobileVerifyForRegister    114 requestChannelAuth
 *   103 requestMobileRegister             115 requestChannelBind
 *   104 requestMobileVerifyForBind        116 requestCaptchaSend
 *   105 requestMobileBind                 117 requestCaptchaValidate
 *   106 requestMobileRebind               118 requestPasswordReset
 *   107 requestMailVerifyForRegister      119 requestPasswordModify
 *   108 requestMailRegister               120 requestAccountQuery
 *   109 requestMailVerifyForBind          121 requestIdentityCardVerify
 *   110 requestMailBind                   122 requestSdkActivity
 *   111 requestMailRebind                 123 requestKeepAlive
 *   112 requestAccountLogin
 *   201 googlePay   202 myCardPay   203 ebPay   204 ecPay   205 queryPay
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define STATE_ANSWERED 0
#define RESPONSE_ACCEPTED 0
#define RESPONSE_UNPAID 1
#define HIDDEN "<hidden>"

/* ---- kept values ---- */

enum {
    V_PACKAGE, V_GAME, V_CHANNEL, V_CLIENT_VERSION, V_SDK_VERSION, V_MAC, V_UDID, V_DEVICE,
    V_BRAND, V_CHIP, V_IMEI, V_ANDROID_ID, V_SERIAL_NO, V_PLATFORM, V_PLATFORM_VERSION,
    V_PLATFORM_IS_ROOT, V_WIFI, V_LOCALE, V_ADID, V_FROM, V_APP_ID, V_GOOGLE_CLIENT_ID,
    V_FACEBOOK_APPLICATION_ID, V_USER_IDENTITY_NUMBER, V_USER_SUBGAME, V_USER_ROLE_ID,
    V_USER_LEVEL, V_USER_VIP_LEVEL, V_ENABLE_LOG, V_PASSPORT_URL, V_COUNT
};

static char *values[V_COUNT];
static pthread_mutex_t values_lock = PTHREAD_MUTEX_INITIALIZER;

static jclass native_class;
static jmethodID handle_message;

static void keep(JNIEnv *env, int slot, jstring value)
{
    char *copy = NULL;
    if (value != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, value, NULL);
        if (s == NULL)
            return;
        copy = strdup(s);
        (*env)->ReleaseStringUTFChars(env, value, s);
    }
    pthread_mutex_lock(&values_lock);
    free(values[slot]);
    values[slot] = copy;
    pthread_mutex_unlock(&values_lock);
}

static jstring kept(JNIEnv *env, int slot)
{
    jstring result;
    pthread_mutex_lock(&values_lock);
    result = (*env)->NewStringUTF(env, values[slot] != NULL ? values[slot] : "");
    pthread_mutex_unlock(&values_lock);
    return result;
}

/* ---- answers ---- */

/* Builds "head:name=value,..." and calls GameNative.handleNativeMessage with it.
   A name starting with '*' is a secret: only the name is shown, with the value HIDDEN. */
static void answer(JNIEnv *env, int requestCode, int responseCode, const char *head,
                   int n, const char **names, jstring *args)
{
    const char *texts[8];
    int got[8];
    size_t len = strlen(head) + 1;
    char *message, *p;
    jstring jmessage;
    int i;

    if (native_class == NULL) {
        jclass ise = (*env)->FindClass(env, "java/lang/IllegalStateException");
        if (ise != NULL)
            (*env)->ThrowNew(env, ise, "GameNative.initialize() has not been called");
        return;
    }
    for (i = 0; i < n; i++) {
        const char *name = names[i][0] == '*' ? names[i] + 1 : names[i];
        got[i] = 0;
        if (names[i][0] == '*')
            texts[i] = HIDDEN;
        else if (args[i] == NULL)
            texts[i] = "";
        else if ((texts[i] = (*env)->GetStringUTFChars(env, args[i], NULL)) != NULL)
            got[i] = 1;
        else
            texts[i] = "";
        len += strlen(name) + 2 + strlen(texts[i]);
    }
    message = malloc(len);
    p = message + sprintf(message, "%s", head);
    for (i = 0; i < n; i++) {
        const char *name = names[i][0] == '*' ? names[i] + 1 : names[i];
        p += sprintf(p, "%c%s=%s", i == 0 ? ':' : ',', name, texts[i]);
    }
    for (i = 0; i < n; i++) {
        if (got[i])
            (*env)->ReleaseStringUTFChars(env, args[i], texts[i]);
    }
    jmessage = (*env)->NewStringUTF(env, message);
    free(message);
    if (jmessage == NULL)
        return;
    (*env)->CallStaticVoidMethod(env, native_class, handle_message,
                                 STATE_ANSWERED, requestCode, responseCode, jmessage);
    (*env)->DeleteLocalRef(env, jmessage);
}

#define FN(type, name) JNIEXPORT type JNICALL Java_com_velvorix_nat_GameNative_##name
#define ANSWER(code, resp, head, names, args) \
    answer(env, code, resp, head, (int) (sizeof(args) / sizeof(args[0])), names, args)

/* ---- life cycle ---- */

FN(void, initialize)(JNIEnv *env, jclass clazz)
{
    if (native_class != NULL)
        return;
    handle_message = (*env)->GetStaticMethodID(env, clazz, "handleNativeMessage",
                                               "(IIILjava/lang/String;)V");
    if (handle_message == NULL)
        return;
    native_class = (*env)->NewGlobalRef(env, clazz);
}

FN(void, release)(JNIEnv *env, jclass clazz)
{
    int i;
    pthread_mutex_lock(&values_lock);
    for (i = 0; i < V_COUNT; i++) {
        free(values[i]);
        values[i] = NULL;
    }
    pthread_mutex_unlock(&values_lock);
}

/* ---- requests (answered accepted) ---- */

FN(void, requestSdkProfile)(JNIEnv *env, jclass c, jstring game, jstring channel)
{
    const char *k[] = { "game", "channel" };
    jstring v[] = { game, channel };
    ANSWER(101, RESPONSE_ACCEPTED, "requestSdkProfile", k, v);
}

FN(void, requestMobileVerifyForRegister)(JNIEnv *env, jclass c, jstring mobile)
{
    const char *k[] = { "mobile" };
    jstring v[] = { mobile };
    ANSWER(102, RESPONSE_ACCEPTED, "requestMobileVerifyForRegister", k, v);
}

FN(void, requestMobileRegister)(JNIEnv *env, jclass c, jstring mobile, jstring password,
                               jstring verifyCode)
{
    const char *k[] = { "mobile", "*password", "*verifyCode" };
    jstring v[] = { mobile, password, verifyCode };
    ANSWER(103, RESPONSE_ACCEPTED, "requestMobileRegister", k, v);
}

FN(void, requestMobileVerifyForBind)(JNIEnv *env, jclass c, jstring mobile)
{
    const char *k[] = { "mobile" };
    jstring v[] = { mobile };
    ANSWER(104, RESPONSE_ACCEPTED, "requestMobileVerifyForBind", k, v);
}

FN(void, requestMobileBind)(JNIEnv *env, jclass c, jstring mobile, jstring password,
                           jstring verifyCode, jstring mobileToken)
{
    const char *k[] = { "mobile", "*password", "*verifyCode", "*mobileToken" };
    jstring v[] = { mobile, password, verifyCode, mobileToken };
    ANSWER(105, RESPONSE_ACCEPTED, "requestMobileBind", k, v);
}

FN(void, requestMobileRebind)(JNIEnv *env, jclass c, jstring mobile, jstring verifyCode)
{
    const char *k[] = { "mobile", "*verifyCode" };
    jstring v[] = { mobile, verifyCode };
    ANSWER(106, RESPONSE_ACCEPTED, "requestMobileRebind", k, v);
}

FN(void, requestMailVerifyForRegister)(JNIEnv *env, jclass c, jstring mail)
{
    const char *k[] = { "mail" };
    jstring v[] = { mail };
    ANSWER(107, RESPONSE_ACCEPTED, "requestMailVerifyForRegister", k, v);
}

FN(void, requestMailRegister)(JNIEnv *env, jclass c, jstring mail, jstring password,
                             jstring verifyCode)
{
    const char *k[] = { "mail", "*password", "*verifyCode" };
    jstring v[] = { mail, password, verifyCode };
    ANSWER(108, RESPONSE_ACCEPTED, "requestMailRegister", k, v);
}

FN(void, requestMailVerifyForBind)(JNIEnv *env, jclass c, jstring mail)
{
    const char *k[] = { "mail" };
    jstring v[] = { mail };
    ANSWER(109, RESPONSE_ACCEPTED, "requestMailVerifyForBind", k, v);
}

FN(void, requestMailBind)(JNIEnv *env, jclass c, jstring mail, jstring password,
                         jstring verifyCode, jstring mailToken)
{
    const char *k[] = { "mail", "*password", "*verifyCode", "*mailToken" };
    jstring v[] = { mail, password, verifyCode, mailToken };
    ANSWER(110, RESPONSE_ACCEPTED, "requestMailBind", k, v);
}

FN(void, requestMailRebind)(JNIEnv *env, jclass c, jstring mail, jstring verifyCode)
{
    const char *k[] = { "mail", "*verifyCode" };
    jstring v[] = { mail, verifyCode };
    ANSWER(111, RESPONSE_ACCEPTED, "requestMailRebind", k, v);
}

FN(void, requestAccountLogin)(JNIEnv *env, jclass c, jstring account, jstring password)
{
    const char *k[] = { "account", "*password" };
    jstring v[] = { account, password };
    ANSWER(112, RESPONSE_ACCEPTED, "requestAccountLogin", k, v);
}

FN(void, requestGuestLogin)(JNIEnv *env, jclass c, jstring guestDevice)
{
    const char *k[] = { "guestDevice" };
    jstring v[] = { guestDevice };
    ANSWER(113, RESPONSE_ACCEPTED, "requestGuestLogin", k, v);
}

FN(void, requestChannelAuth)(JNIEnv *env, jclass c, jstring channelType, jstring channelId,
                            jstring channelName, jstring channelToken)
{
    const char *k[] = { "channelType", "channelId", "channelName", "*channelToken" };
    jstring v[] = { channelType, channelId, channelName, channelToken };
    ANSWER(114, RESPONSE_ACCEPTED, "requestChannelAuth", k, v);
}

FN(void, requestChannelBind)(JNIEnv *env, jclass c, jstring channelType, jstring channelId,
                            jstring channelName, jstring channelToken)
{
    const char *k[] = { "channelType", "channelId", "channelName", "*channelToken" };
    jstring v[] = { channelType, channelId, channelName, channelToken };
    ANSWER(115, RESPONSE_ACCEPTED, "requestChannelBind", k, v);
}

FN(void, requestCaptchaSend)(JNIEnv *env, jclass c, jstring type, jstring value, jstring lang)
{
    const char *k[] = { "type", "value", "lang" };
    jstring v[] = { type, value, lang };
    ANSWER(116, RESPONSE_ACCEPTED, "requestCaptchaSend", k, v);
}

FN(void, requestCaptchaValidate)(JNIEnv *env, jclass c, jstring verifyCode)
{
    const char *k[] = { "*verifyCode" };
    jstring v[] = { verifyCode };
    ANSWER(117, RESPONSE_ACCEPTED, "requestCaptchaValidate", k, v);
}

FN(void, requestPasswordReset)(JNIEnv *env, jclass c, jstring passport, jstring password)
{
    const char *k[] = { "passport", "*password" };
    jstring v[] = { passport, password };
    ANSWER(118, RESPONSE_ACCEPTED, "requestPasswordReset", k, v);
}

FN(void, requestPasswordModify)(JNIEnv *env, jclass c, jstring oldPassword, jstring newPassword)
{
    const char *k[] = { "*oldPassword", "*newPassword" };
    jstring v[] = { oldPassword, newPassword };
    ANSWER(119, RESPONSE_ACCEPTED, "requestPasswordModify", k, v);
}

FN(void, requestAccountQuery)(JNIEnv *env, jclass c)
{
    answer(env, 120, RESPONSE_ACCEPTED, "requestAccountQuery", 0, NULL, NULL);
}

FN(void, requestIdentityCardVerify)(JNIEnv *env, jclass c, jstring realname, jstring identityCard)
{
    const char *k[] = { "realname", "*identityCard" };
    jstring v[] = { realname, identityCard };
    ANSWER(121, RESPONSE_ACCEPTED, "requestIdentityCardVerify", k, v);
}

FN(void, requestSdkActivity)(JNIEnv *env, jclass c, jstring category)
{
    const char *k[] = { "category" };
    jstring v[] = { category };
    ANSWER(122, RESPONSE_ACCEPTED, "requestSdkActivity", k, v);
}

FN(void, requestKeepAlive)(JNIEnv *env, jclass c)
{
    answer(env, 123, RESPONSE_ACCEPTED, "requestKeepAlive", 0, NULL, NULL);
}

/* ---- pay calls (billing: always answered unpaid) ---- */

FN(void, googlePay)(JNIEnv *env, jclass c, jstring itemId, jstring orderNum, jstring subscribe)
{
    const char *k[] = { "itemId", "orderNum", "subscribe" };
    jstring v[] = { itemId, orderNum, subscribe };
    ANSWER(201, RESPONSE_UNPAID, "googlePay:unpaid", k, v);
}

FN(void, myCardPay)(JNIEnv *env, jclass c, jstring productItem, jstring money, jstring paymentType,
                   jstring bankCode, jstring productName, jstring orderNum)
{
    const char *k[] = { "productItem", "money", "paymentType", "bankCode", "productName",
                        "orderNum" };
    jstring v[] = { productItem, money, paymentType, bankCode, productName, orderNum };
    ANSWER(202, RESPONSE_UNPAID, "myCardPay:unpaid", k, v);
}

FN(void, ebPay)(JNIEnv *env, jclass c, jstring productId, jstring itemName, jstring itemPrice)
{
    const char *k[] = { "productId", "itemName", "itemPrice" };
    jstring v[] = { productId, itemName, itemPrice };
    ANSWER(203, RESPONSE_UNPAID, "ebPay:unpaid", k, v);
}

FN(void, ecPay)(JNIEnv *env, jclass c, jstring productName, jstring itemName, jstring itemPrice)
{
    const char *k[] = { "productName", "itemName", "itemPrice" };
    jstring v[] = { productName, itemName, itemPrice };
    ANSWER(204, RESPONSE_UNPAID, "ecPay:unpaid", k, v);
}

FN(void, queryPay)(JNIEnv *env, jclass c)
{
    answer(env, 205, RESPONSE_UNPAID, "queryPay:unpaid", 0, NULL, NULL);
}

/* ---- set* ---- */

#define SETTER(name, slot) \
    FN(void, name)(JNIEnv *env, jclass c, jstring info) { keep(env, slot, info); }

SETTER(setPackage, V_PACKAGE)
SETTER(setGame, V_GAME)
SETTER(setChannel, V_CHANNEL)
SETTER(setClientVersion, V_CLIENT_VERSION)
SETTER(setSdkVersion, V_SDK_VERSION)
SETTER(setMac, V_MAC)
SETTER(setUdid, V_UDID)
SETTER(setDevice, V_DEVICE)
SETTER(setBrand, V_BRAND)
SETTER(setChip, V_CHIP)
SETTER(setImei, V_IMEI)
SETTER(setAndroidId, V_ANDROID_ID)
SETTER(setSerialNo, V_SERIAL_NO)
SETTER(setPlatform, V_PLATFORM)
SETTER(setPlatformVersion, V_PLATFORM_VERSION)
SETTER(setPlatformIsRoot, V_PLATFORM_IS_ROOT)
SETTER(setWifi, V_WIFI)
SETTER(setLocale, V_LOCALE)
SETTER(setAdid, V_ADID)
SETTER(setFrom, V_FROM)
SETTER(setAppId, V_APP_ID)
SETTER(setGoogleClientId, V_GOOGLE_CLIENT_ID)
SETTER(setFacebookApplicationId, V_FACEBOOK_APPLICATION_ID)
SETTER(setUserIdentityNumber, V_USER_IDENTITY_NUMBER)
SETTER(setUserSubgame, V_USER_SUBGAME)
SETTER(setUserRoleId, V_USER_ROLE_ID)
SETTER(setUserLevel, V_USER_LEVEL)
SETTER(setUserVipLevel, V_USER_VIP_LEVEL)
SETTER(setEnableLog, V_ENABLE_LOG)
SETTER(setPassportUrl, V_PASSPORT_URL)

/* ---- get* ---- */

FN(jstring, getPassportUrl)(JNIEnv *env, jclass c) { return kept(env, V_PASSPORT_URL); }
FN(jstring, getUserIdentityNumber)(JNIEnv *env, jclass c) { return kept(env, V_USER_IDENTITY_NUMBER); }

/* No server answers here, so these have nothing to give. */
#define EMPTY_STRING(name) \
    FN(jstring, name)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ""); }
#define EMPTY_STRING_BY_CATEGORY(name) \
    FN(jstring, name)(JNIEnv *env, jclass c, jstring category) { return (*env)->NewStringUTF(env, ""); }
#define FALSE_FLAG(name) \
    FN(jboolean, name)(JNIEnv *env, jclass c) { return JNI_FALSE; }

EMPTY_STRING(getPublicParamFromServer)
EMPTY_STRING(getUnPublicParamFromServer)
EMPTY_STRING(getClientVersionStatus)
EMPTY_STRING(getPortalURL)
EMPTY_STRING(getPolicyURI)
EMPTY_STRING(getAgreementURI)
EMPTY_STRING(getUserPassport)
EMPTY_STRING(getUserToken)
EMPTY_STRING(getUserNewSign)
EMPTY_STRING(getUserId)
EMPTY_STRING(getChannelOpenId)
EMPTY_STRING(getChannelAccessToken)
EMPTY_STRING(getUserMobile)
EMPTY_STRING(getUserMail)
EMPTY_STRING(getTradeResult)
EMPTY_STRING(getChargeDetail)
EMPTY_STRING_BY_CATEGORY(getActivityTitle)
EMPTY_STRING_BY_CATEGORY(getActivityDescription)
EMPTY_STRING_BY_CATEGORY(getActivityLink)

FALSE_FLAG(isHaveUserRecord)
FALSE_FLAG(isMultiBindMail)
FALSE_FLAG(isMultiBindMobile)
FALSE_FLAG(isMultiBindWechat)
FALSE_FLAG(isMultiBindQQ)
FALSE_FLAG(isMultiBindGoogle)
FALSE_FLAG(isMultiBindFacebook)
FALSE_FLAG(isMultiBindLINE)
FALSE_FLAG(isMultiBindCR)

static jobjectArray empty_strings(JNIEnv *env)
{
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    if (string_class == NULL)
        return NULL;
    return (*env)->NewObjectArray(env, 0, string_class, NULL);
}

FN(jobjectArray, getAreaCodeInfos)(JNIEnv *env, jclass c) { return empty_strings(env); }
FN(jobjectArray, getActivityImages)(JNIEnv *env, jclass c, jstring category) { return empty_strings(env); }
FN(jint, getActivityImageNum)(JNIEnv *env, jclass c, jstring category) { return 0; }
