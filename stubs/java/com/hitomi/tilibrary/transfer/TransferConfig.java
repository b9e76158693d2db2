// Stand-in for Transferee's settings (com.hitomi.tilibrary.transfer.TransferConfig): the images to
// show, the one to open at and the loader that fetches them.
package com.hitomi.tilibrary.transfer;

import com.vansz.glideimageloader.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings holder the Builder fills in; a null image list becomes an empty list, and create
 * returns the builder's own instance.
 */
public class TransferConfig {

    List<String> sourceImageList = new ArrayList<>();
    int nowThumbnailIndex;
    GlideImageLoader imageLoader;

    public static Builder build() {
        return new Builder();
    }

    public static class Builder {
        private final TransferConfig config = new TransferConfig();

        public Builder setImageLoader(GlideImageLoader imageLoader) {
            config.imageLoader = imageLoader;
            return this;
        }

        public Builder setSourceImageList(List<String> sourceImageList) {
            config.sourceImageList = sourceImageList == null ? new ArrayList<>() : sourceImageList;
            return this;
        }

        public Builder setNowThumbnailIndex(int index) {
            config.nowThumbnailIndex = index;
            return this;
        }

        public TransferConfig create() {
            return config;
        }
    }
}
