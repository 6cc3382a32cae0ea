/*
 * Shows a text title tile whose name text holds the profile name of its button object.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import app.smarthome.Profile;

import com.dravera.globussmarthouse.R;

public class TextTitleObjectButton extends ButtonView {

    @Override
    public void refreshView() {
        // The base refresh runs first, so the name written below is what stays in nameText.
        super.refreshView();

        Profile profile = buttonObj;
        if (profile != null) {
            nameText.setText(profile.name);
        }
    }

    public TextTitleObjectButton(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_text_title_obj_item, this);

        bindViews();
    }
}
