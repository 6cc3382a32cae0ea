/*
 * Sends ProgramFragment button events onward: a selection goes to selectObject, and a value change
 * triggers updateResultText. Update events are ignored.
 */
package app.callbacks;

import app.ui.button.ButtonView;

import com.dravera.globussmarthouse.ProgramFragment;

public class ProgramFragmentCallback implements ButtonView.ButtonListener{
    public final ProgramFragment fragment;

    @Override
    public void onSelect(String uid) {
        fragment.selectObject(uid);
    }
    @Override
    public void onUpdate(String uid) {}
    @Override
    public void onValueChanged(String uid) {fragment.updateResultText();}

    public ProgramFragmentCallback(ProgramFragment fragment) {
        this.fragment = fragment;
    }
}
