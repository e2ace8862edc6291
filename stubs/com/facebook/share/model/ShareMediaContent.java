// Stand-in for the Facebook SDK class (not the real SDK): a share mixing photos and videos.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the SDK class, its builder has no addMedium, and it carries no hashtag or other
 * shared-content fields.
 */
public final class ShareMediaContent extends ShareContent {
    private final List<ShareMedia> media;

    private ShareMediaContent(List<ShareMedia> media) { this.media = Collections.unmodifiableList(media); }

    public List<ShareMedia> getMedia() { return media; }

    @Override
    public String toString() {
        int photos = 0;
        for (ShareMedia m : media) if (m instanceof SharePhoto) photos++;
        return "ShareMediaContent{media=" + media.size() + ", photos=" + photos + ", videos=" + (media.size() - photos) + "}";
    }

    public static final class Builder {
        private final List<ShareMedia> media = new ArrayList<>();

        public Builder addMedia(List<? extends ShareMedia> media) { if (media != null) this.media.addAll(media); return this; }

        public ShareMediaContent build() { return new ShareMediaContent(new ArrayList<>(media)); }
    }
}
