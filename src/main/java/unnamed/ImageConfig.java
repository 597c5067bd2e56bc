/*
 * Holds the fixed prefix for uploaded image file names.
 */
package unnamed;

/**
 * 上传图片的文件名前缀。
 */
public class ImageConfig {

    public static final String FILE_PREFIX = "IMG_";
}
