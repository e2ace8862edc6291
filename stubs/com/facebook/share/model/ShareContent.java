// Stand-in for the Facebook SDK class (not the real SDK): base of all shareable content; each
// subclass's toString() is the description ShareDialog passes to FacebookActivity.
package com.facebook.share.model;

public abstract class ShareContent {}
