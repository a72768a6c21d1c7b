// Stand-in for ExoPlayer 2.18's DefaultAllocator (com.google.android.exoplayer2.upstream.DefaultAllocator);
// ExoPlayer is not served here. Nothing is allocated.
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {
    private final boolean trimOnReset;
    private final int individualAllocationSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }
}
