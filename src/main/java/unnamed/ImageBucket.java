/*
 * Holds one image folder's name, its images and their count, which scan keeps equal to
 * images.size().
 */
package unnamed;

import java.util.ArrayList;

/**
 * 相册：一个 MediaStore 图片目录（bucket）及其图片。
 */
public class ImageBucket {

    public String bucketName;
    public int count;
    public ArrayList<ImageItem> images = new ArrayList<ImageItem>();
}
