/*
 * The SDK server's default addresses; SdkRequestHelper replaces their domain from the settings.
 */
package com.game.Util;

final class ApiUrls {
    static String hostListUrl = "http://127.0.0.1:8080/sdk/host_list";
    static String enterpriseUrl = "http://127.0.0.1:8080/sdk/enterprise";
    static String orderUrl = "http://127.0.0.1:8080/sdk/order";
}
