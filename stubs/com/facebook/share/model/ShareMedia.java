// Stand-in for the Facebook SDK class (not the real SDK): base of SharePhoto and ShareVideo.
package com.facebook.share.model;

public abstract class ShareMedia {}
