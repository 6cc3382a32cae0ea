/*
 * Presents a button object's name as editable script text and writes the user's edits back into
 * that name, notifying the listener on each change. The background button also serves as the click
 * target, and refreshView copies the name into the field after the base styling.
 */
package app.ui.button;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dravera.globussmarthouse.R;

public class OperandButtonView extends ButtonView {

    public EditText scriptEdit;

    public OperandButtonView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.button_operand_obj_item, this);
        bindViews();
    }

    public void bindViews() {
        super.bindViews();

        scriptEdit = findViewById(R.id.etScript);
        scriptEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            public void afterTextChanged(Editable s) {
                // Edits are copied only while this view or one of its children has focus, so text
                // set by refreshView while unfocused is not written back or reported.
                if (hasFocus() && s != null && buttonObj != null) {
                    buttonObj.name = s.toString();
                    notifyValueChanged();
                }
            }
        });

        backgroundButton.setOnClickListener((View.OnClickListener) v -> onButtonClick());
    }

    public void refreshView() {
        super.refreshView();

        if (scriptEdit != null) {
            // A null name leaves the field's current text in place instead of clearing it.
            String script = buttonObj.name;
            if (script != null)
                scriptEdit.setText(script);
        }
    }
}
