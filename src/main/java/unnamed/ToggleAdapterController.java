/*
 * Adds toggle handling to AdapterController by forwarding each applyToggle state to its adapter.
 */
package unnamed;

import android.content.Context;

/**
 * 一个封闭掉可开关功能的adapter controller ， 当adapter是可开关的时候， 使用这个controller,
 * 他将提供可开关功能
 */
public class ToggleAdapterController extends AdapterController {

    public ToggleAdapterController(Context context, ControlledAdapter adapter,
            AdapterControllerCallback callback) {
        super(context, adapter, callback);
    }

    @Override
    public void applyToggle(boolean open) {
        // Base handling runs first. The adapter, which must implement ToggleableAdapter, then
        // receives the same state.
        super.applyToggle(open);
        ((ToggleableAdapter) getAdapter()).setToggled(open);
    }

}
