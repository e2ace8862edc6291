// Stand-in for an AppsFlyer SDK internal class (not the real one): the concrete holder type.
package com.appsflyer.internal;

public class cp extends h {
}
