/*
 * Opens a configured link on tap. Outside enabled and selection mode, a VirtualLinkButtonObj's
 * "http" property is passed to onLink when it is not blank. Other button objects and blank or
 * absent links do nothing.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;

import com.dravera.globussmarthouse.R;

import app.button.VirtualLinkButtonObj;
import app.util.StringUtils;

public class LinkButton extends ButtonView {
    @Override
    public void onButtonClick() {
        if (!isButtonEnabled() && !selectionPossible)
        {
                    if (buttonObj != null) {
                        if (buttonObj instanceof VirtualLinkButtonObj) {
                            VirtualLinkButtonObj linkObj = (VirtualLinkButtonObj) buttonObj;
                            String link = linkObj.properties.get("http");

                            if (StringUtils.isNotBlank(link))
                            {
                                // The null and 0 arguments are passed to onLink as given.
                                linkObj.onLink(link, null, 0);
                            }
                        }
                    }
        }
        else
        {
            // In enabled or selection mode the tap goes to ButtonView instead of following the
            // link.
            super.onButtonClick();
        }

    }

    public LinkButton(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_link_obj_item, this);
        bindViews();

    }

}
