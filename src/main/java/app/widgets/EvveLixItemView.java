/*
 * Inflates its layout into the inherited ItemView, binds the views, and sends ItemView's toggle
 * and delete callbacks on to onItemClick and onItemDelete. These, like onEdit, are empty hooks for
 * an owner to override. setEvveLix only stores the object, so refresh must be called to show it.
 */
package app.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;

import com.dravera.globussmarthouse.R;

import app.evvelix.EvveLix;

/**
 * A tile for one tech object: its uid, name and last reply. A tap goes to onItemClick, the delete
 * button to onItemDelete and the edit button to onEdit, each with the tech object's uid.
 */
public class EvveLixItemView extends ItemView {
    public EvveLix evveLix;

    public EvveLixItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.button_evvelix_item, this);
        bindViews();
        ImageButton editButton = findViewById(R.id.ibtnEdit);
        // The uid is read at click time, so it is null while no object is set.
        editButton.setOnClickListener(v -> onEdit(getUid()));
    }

    public EvveLix getEvveLix() {
        return evveLix;
    }

    public void setEvveLix(EvveLix evveLix) {
        this.evveLix = evveLix;
    }

    @Override
    public String getUid() {
        return evveLix != null ? evveLix.uid : null;
    }

    @Override
    public void onToggle(String uid) {
        onItemClick(uid);
    }

    @Override
    public void onDelete(String uid) {
        onItemDelete(uid);
    }

    public void onItemClick(String uid) {
    }

    public void onItemDelete(String uid) {
    }

    public void onEdit(String uid) {
    }

    @Override
    public void refresh() {
        // Without an object the labels keep their old text, but the background still follows the
        // selection.
        if (evveLix != null) {
            uidLabel.setText(evveLix.getUid());
            nameLabel.setText(evveLix.name);
            String reply = evveLix.getResponseText();
            // A missing reply clears the status label.
            statusLabel.setText(reply != null ? reply : "");
        }
        backgroundButton.setBackgroundResource(selected ? R.drawable.ic_layout_background_select : R.drawable.ic_layout_background);
    }
}
