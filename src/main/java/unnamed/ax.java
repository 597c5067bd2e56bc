package unnamed;

import android.app.Dialog;
import android.os.Bundle;

public class ax extends rl {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Every dialog is built on the host activity with this fragment's getTheme().
    return new aw(getActivity(), getTheme());
  }
}
