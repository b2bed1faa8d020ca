// Stand-in for the Facebook SDK's SharePhotoContent: photos to share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
  private final List<SharePhoto> photos;

  private SharePhotoContent(List<SharePhoto> photos) {
    this.photos = photos;
  }

  public static final class Builder {
    private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

    public Builder addPhoto(SharePhoto photo) {
      this.photos.add(photo);
      return this;
    }

    public SharePhotoContent build() {
      return new SharePhotoContent(new ArrayList<SharePhoto>(this.photos));
    }
  }
}
