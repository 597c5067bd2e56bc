/*
 * Shows a two-item dialog and then starts either the camera, which writes into a new MediaStore
 * entry, or the gallery picker; the activity's result is later turned into one Uri. The host
 * activity passes its onActivityResult arguments to handleActivityResult on the same chooser,
 * because the camera's target Uri is held only in photoUri. Cancelling the dialog reaches the
 * optional CancelListener, while picking an item does not.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 网页选图：在“拍照”和“从相册选择”之间选一项，结果由 handleActivityResult 交给 ResultListener；
 * 不选就关掉时调用 CancelListener。
 */
public class ImageChooser {

    /**
     * handleActivityResult matches only these two codes and ignores others, so the host's own
     * request codes must differ from them.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_ALBUM = 102;

    public interface CancelListener {
        void onCancel();
    }

    public interface ResultListener {
        void onResult(Uri uri);
    }

    private final Activity activity;
    private CancelListener cancelListener;
    private Uri photoUri;

    public ImageChooser(Activity activity) {
        this.activity = activity;
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePhoto();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            activity.startActivityForResult(intent, REQUEST_ALBUM);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                })
                .show();
    }

    private void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row is created before the camera opens, so its Uri is known in advance and the
        // camera writes the photo into it.
        photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, ResultListener listener) {
        if (requestCode == REQUEST_CAMERA) {
            // The listener gets the Uri made in takePhoto; resultCode is not consulted.
            listener.onResult(photoUri);
        } else if (requestCode == REQUEST_ALBUM) {
            // The picker returns the chosen image's Uri in data; a null Intent gives the listener
            // null.
            listener.onResult(data != null ? data.getData() : null);
        }
    }
}
