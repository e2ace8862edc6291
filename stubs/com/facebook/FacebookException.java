// Stand-in for the Facebook SDK class (not the real SDK): the error given to FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
