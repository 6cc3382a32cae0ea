/*
 * Edits text that is stored in the button object's name field. refreshView copies name into the
 * EditText. The text watcher copies edits back and notifies the listener with the button's uid,
 * but only while this view has focus, so text set by refreshView is not echoed back.
 */
package app.ui.button;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.dravera.globussmarthouse.R;

public class ScriptButton extends ButtonView {

    public EditText scriptEdit;

    @Override
    public void refreshView() {
        super.refreshView();
        if (scriptEdit != null) {
            // A null name leaves the field's current text in place.
            if (buttonObj.name != null) {
                scriptEdit.setText(buttonObj.name);
            }
        }
    }

    @Override
    public void bindViews() {
        super.bindViews();
        scriptEdit = findViewById(R.id.etScript);
        scriptEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // ViewGroup.hasFocus is true when this view or any descendant, such as the
                // EditText, holds focus.
                if (ScriptButton.this.hasFocus() && s != null) {
                    if (buttonObj != null) {
                        buttonObj.name = s.toString();
                        if (listener != null && buttonObj != null) {
                            listener.onValueChanged(buttonObj.uid);
                        }
                    }
                }
            }
        });

        // Background clicks are routed to onButtonClick, which this class inherits from ButtonView
        // unchanged.
        backgroundButton.setOnClickListener(v -> onButtonClick());
    }

    public ScriptButton(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_timer_obj_item, this);
        bindViews();
    }

}
