// Stand-in for the APM native library's JNI bridge TApmNativeHelper (not the real one): no native
// code; initNativeSession keeps the values it is given in public static fields.
package com.valneria.apm.jni;

public class TApmNativeHelper {
    public static String appId, version, buildInfo, userTag, sessionId, uuidStr;
    public static int sdkCode, targetType, platformFlag, startTimeSec, randomSeed, buildDate;
    public static long uuidHigh, uuidLow;

    public static void initNativeSession(String appId, int sdkCode, String version, String buildInfo,
            int targetType, int platformFlag, int startTimeSec, int randomSeed, String userTag,
            String sessionId, String uuidStr, long uuidHigh, long uuidLow, int buildDate) {
        TApmNativeHelper.appId = appId;
        TApmNativeHelper.sdkCode = sdkCode;
        TApmNativeHelper.version = version;
        TApmNativeHelper.buildInfo = buildInfo;
        TApmNativeHelper.targetType = targetType;
        TApmNativeHelper.platformFlag = platformFlag;
        TApmNativeHelper.startTimeSec = startTimeSec;
        TApmNativeHelper.randomSeed = randomSeed;
        TApmNativeHelper.userTag = userTag;
        TApmNativeHelper.sessionId = sessionId;
        TApmNativeHelper.uuidStr = uuidStr;
        TApmNativeHelper.uuidHigh = uuidHigh;
        TApmNativeHelper.uuidLow = uuidLow;
        TApmNativeHelper.buildDate = buildDate;
    }
}
