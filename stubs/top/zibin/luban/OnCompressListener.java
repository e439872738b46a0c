// Stand-in for Luban (top.zibin.luban), the image compressor: its callbacks, all on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    /** file: the compressed copy, or the loaded file itself when it was left as it is. */
    void onSuccess(File file);

    void onError(Throwable e);
}
