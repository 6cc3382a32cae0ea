/*
 * Builds its tile by inflating the control layout into this view and then calling the inherited
 * bindViews, which runs only after the layout's children are inside this view.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import com.dravera.globussmarthouse.R;

/**
 * Tile of a program's control elements (If, End): it shows only its name.
 */
public class ControlButtonView extends ButtonView {

    public ControlButtonView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_control_obj_item, this);
        bindViews();
    }
}
