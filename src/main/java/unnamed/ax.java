/*
 * Dialog fragment whose dialog is a plain AppCompatDialog built on the host activity with this
 * fragment's theme.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.app.AppCompatDialogFragment;

public class ax extends AppCompatDialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AppCompatDialog(getActivity(), getTheme());
  }
}
