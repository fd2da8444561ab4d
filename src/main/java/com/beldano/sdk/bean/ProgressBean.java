package com.beldano.sdk.bean;

/**
 * A download's progress: bytes done of size, in the file at path.
 */
public class ProgressBean {
    /**
     * Fixed at construction; only isFirstLocal changes later.
     */
    private final String path;
    private final long size;
    private final long progress;
    /**
     * true for the first report of a resumed download (the progress read from the local record)
     */
    public boolean isFirstLocal;

    public ProgressBean(String path, long size, long progress) {
        this.path = path;
        this.size = size;
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    /**
     * Bytes done of size; for example 512 of 2048 is 25%.
     */
    public long getProgress() {
        return progress;
    }
}
