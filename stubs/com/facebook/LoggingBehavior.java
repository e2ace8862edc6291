// Stand-in for the Facebook SDK enum (not the real SDK): logging categories passed to FacebookSdk.
package com.facebook;

public enum LoggingBehavior { APP_EVENTS }
