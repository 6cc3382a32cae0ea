/*
 * Passes a tile's selection to GraphicFragment.selectButtonByKey. Update and value-change events
 * are ignored.
 */
package app.callbacks;

import app.ui.button.ButtonView;

import com.dravera.globussmarthouse.GraphicFragment;

public class GraphicFragmentCallback implements ButtonView.ButtonListener{
    public final GraphicFragment fragment;

    @Override
    public void onSelect(String uid) { fragment.selectButtonByKey(uid); }
    @Override
    public void onUpdate(String uid) {}
    @Override
    public void onValueChanged(String uid) {}

    public GraphicFragmentCallback(GraphicFragment fragment) {
        this.fragment = fragment;
    }
}
