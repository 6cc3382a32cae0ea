/*
 * Forwards each text change of the input to the fragment listener's onUidChanged. Nothing happens
 * while the fragment's listener is null.
 */
package app.callbacks;

import android.content.Context;

import app.widgets.TextInputView;

import com.dravera.globussmarthouse.ListHomeFragment;

public class ListHomeTextCallback extends TextInputView {
    public final ListHomeFragment fragment;
    @Override
    public void onTextChanged(String text){
        if (fragment.listener!=null) {
            fragment.listener.onUidChanged(text);
        }
    }
    public ListHomeTextCallback(ListHomeFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }
}
