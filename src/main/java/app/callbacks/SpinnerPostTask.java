/*
 * Selects in the controller spinner the adapter row holding the selected object's controller.
 */
package app.callbacks;

import com.dravera.globussmarthouse.EvveLixFragment;

/**
 * Shows the selected tech object's controller in the controller spinner, once the spinner has its
 * adapter.
 */
public class SpinnerPostTask implements Runnable {
    public final EvveLixFragment fragment;

    public SpinnerPostTask(EvveLixFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Without a selection or an adapter it does nothing.
        if (fragment.selectedEvveLix == null || fragment.controllerAdapter == null)
            return;
        for (int i = 0; i < fragment.controllerAdapter.getCount(); i++) {
            // Compares by reference, so an equal but distinct controller object is not matched and
            // the selection stays.
            if (fragment.controllerAdapter.getItem(i) == fragment.selectedEvveLix.controller) {
                fragment.controllerSpinner.setSelection(i);
                return;
            }
        }
    }
}
