/*
 * Base row used by the list widgets. A subclass inflates its own layout and then calls bindViews,
 * which looks up the shared views by id and routes clicks on the optional buttons to overridable
 * hooks, passing the row's getUid. The hooks do nothing here, so a row has behavior only where a
 * subclass or the code creating it overrides them. refresh resets the background and expects
 * ibtnButton to be in the layout.
 */
package app.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

public class ItemView extends LinearLayout {
    /**
     * Changed only by setSelect. Subclasses read it in refresh, so it takes effect on the next
     * refresh.
     */
    public boolean selected = false;

    public EditText nameEdit;
    public TextView uidLabel;
    public TextView nameLabel;
    public TextView statusLabel;
    public ImageButton backgroundButton;
    public ImageButton deleteButton;

    public ItemView(Context context) {
        super(context);
    }

    /**
     * Called for every change to the name field. By default it ignores the text; subclasses copy
     * it into their model.
     */
    public void onNameChanged(String text) {
        ;
    }

    /**
     * Must be called after the layout is inflated. Any id missing from the layout leaves its field
     * null. Name, background, delete, up and down are null-checked before listeners are attached.
     */
    public void bindViews() {
        // Bind views
        uidLabel = findViewById(R.id.tvUid);
        nameLabel = findViewById(R.id.tvName);
        nameEdit = findViewById(R.id.etName);
        if (nameEdit != null)
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires on every change, including setText calls made during a subclass's
                    // refresh.
                    onNameChanged(s + "");
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        statusLabel = findViewById(R.id.tvStatus);

        backgroundButton = findViewById(R.id.ibtnButton);
        if ( backgroundButton != null ) {
            backgroundButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The uid is read at click time. The hook therefore gets the current model's
                    // uid, or null if there is none.
                    onToggle(ItemView.this.getUid());
                }
            });
        }

        deleteButton = findViewById(R.id.ibtnDelete);
        if ( deleteButton != null )
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDelete(ItemView.this.getUid());
                }
            });

        ImageButton idUpButton = findViewById(R.id.ibtnUp);
        if ( idUpButton != null )
            idUpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoveUp(ItemView.this.getUid());
                }
            });

        ImageButton idDownButton = findViewById(R.id.ibtnDown);
        if ( idDownButton != null )
            idDownButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoveDown(ItemView.this.getUid());
                }
            });
    }

    public void onToggle(String uid) { }

    public void onDelete(String uid) { }

    public void onNavigate(int action, String uid) { }

    public void onMoveDown(String uid) {
        ;
    }

    public void onMoveUp(String uid) {
        ;
    }

    /**
     * Returns null here. Subclasses return their model's uid, which every click hook receives.
     */
    public String getUid() { return null; }

    public void openPath(String path, Integer editTextId, Integer action) { }

    /**
     * Assumes bindViews found ibtnButton. If the layout lacks it, this call throws because
     * backgroundButton is null.
     */
    public void refresh() {
        backgroundButton.setBackgroundResource(R.drawable.ic_layout_background);
    }

    public void setSelect(boolean select) {
        this.selected = select;
    }
}
