/*
 * Shows a graphic-object tile whose icon and select buttons lead either to the shared ButtonView
 * click handling or to the owning object's onChildEvent with R.id.nav_graphic. The layout is
 * inflated into this view before bindViews, and the status text is hidden for this kind of tile.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.button.VirtualGraphicButtonObj;

import com.dravera.globussmarthouse.R;

public class GraphicObjectButton extends ButtonView
{
    public GraphicObjectButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_graphic_obj_item, this);

        // bindViews comes after inflation so that the base fields, statusText included, refer to
        // views of this layout; hiding statusText at the end of the constructor depends on that.
        bindViews();

        ImageButton ib = (ImageButton) findViewById(R.id.ibIconImg);
        ib.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });


        ImageButton selectButton = (ImageButton) findViewById(R.id.ibtnSelectImg);
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pressing select always hands the uid to the owner with the graphic navigation
                // id, whether or not the tile is enabled.
                if (getButtonObj() != null)
                    if (buttonObj != null)
                    {
                        buttonObj.onChildEvent(R.id.nav_graphic, buttonObj.uid);
                    }
            }    });


        statusText.setVisibility(View.GONE);
    }

    /**
     * Casts without a type check, so buttonObj must be a VirtualGraphicButtonObj whenever it is
     * set; a null buttonObj gives null.
     */
    private VirtualGraphicButtonObj getGraphicObj()
    {
        if (buttonObj != null) {
            return (VirtualGraphicButtonObj) buttonObj;
        }
        return null;
    }

    @Override
    public void refreshView() {
        super.refreshView();

        getGraphicObj();
    }

    @Override
    public void onButtonClick()
    {
        // When the tile is enabled or in selection mode, the base click runs; otherwise the press
        // is forwarded the same way the select button forwards it.
        if (isButtonEnabled() || selectionPossible)
            super.onButtonClick();
        else
            if (getButtonObj() != null)
                if (buttonObj != null)
                {
                    buttonObj.onChildEvent(R.id.nav_graphic, buttonObj.uid);
                }
    }



}
