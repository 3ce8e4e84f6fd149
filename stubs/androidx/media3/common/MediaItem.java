/*
 * Stand-in for media3's MediaItem: the address to play.
 */
package androidx.media3.common;

public class MediaItem {
    /**
     * Keeps the address as a String; media3 stores a Uri.
     */
    private final String uri;

    private MediaItem(String uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(uri);
    }

    public String getUri() {
        return uri;
    }

    public static class Builder {
        private String uri;

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri);
        }
    }
}
