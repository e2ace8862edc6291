// Stand-in for the Facebook SDK class (not the real SDK): a share of one or more photos.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) { this.photos = Collections.unmodifiableList(photos); }

    public List<SharePhoto> getPhotos() { return photos; }

    @Override
    public String toString() { return "SharePhotoContent{photos=" + photos.size() + "}"; }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhotos(List<? extends SharePhoto> photos) { if (photos != null) this.photos.addAll(photos); return this; }

        public SharePhotoContent build() { return new SharePhotoContent(new ArrayList<>(photos)); }
    }
}
