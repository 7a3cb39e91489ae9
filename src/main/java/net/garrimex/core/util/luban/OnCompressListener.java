package net.garrimex.core.util.luban;

import java.io.File;

/**
 * Told on the main thread when a compression starts, and then of its file or its failure.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
