// Stand-in for Luban (top.zibin.luban), the image compressor: decides by path whether a file is compressed.
package top.zibin.luban;

public interface CompressionPredicate {
    /** false leaves the file as it is. */
    boolean apply(String path);
}
