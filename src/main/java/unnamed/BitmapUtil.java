package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 各个选图页面共用的已选图片。
 */
public class BitmapUtil {

    public static List<ImageItem> selectedImages = new ArrayList<ImageItem>();
    public static int selectedCount = 0;
}
