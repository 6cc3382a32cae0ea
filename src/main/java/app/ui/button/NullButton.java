/*
 * Placeholder tile for a button whose linked object was deleted. After the base refresh it always
 * shows a fixed Russian message asking the user to recreate the button.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import com.dravera.globussmarthouse.R;

public class NullButton extends ButtonView {

    public NullButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_null_obj_item, this);
        bindViews();
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // Set after super.refreshView, so this is the last text written to statusText in this
        // method.
        statusText.setText("Объект связанный с кнопкой был удален! Пересоздайте кнопку!");
    }
}
