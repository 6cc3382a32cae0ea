/*
 * Shows a TV's on/off state and offers seven remote-control keys. Each key calls sendCommand with
 * a fixed integer. EnumCache.mediaCommandName turns that integer into a command name, which is
 * sent with the TV's uid to each entry of techLinks in list order. refreshView shows a translated
 * ON, OFF or the object's statusText, or "---" when the TV is disabled or the object is not a
 * TvObj. Commands are sent only when neither the enabled flag nor selection mode is set.
 */
package app.ui.button;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.dravera.globussmarthouse.R;

import app.common.BoolUtils;
import app.homeobj.TvObj;
import app.state.EnumCache;

public class TvButton extends ButtonView {

    @Override
    public void refreshView() {

        String text = "---";

        TvObj tvObj = getTvObj();

        if (tvObj != null) {
            // A disabled TV skips refreshHome as well as the state read.
            if (!tvObj.disabled) {
                refreshHome();
                if (tvObj.getState() != null) {
                    if(BoolUtils.isTrue(tvObj.getState()))
                    {
                        text = "ON";
                    }
                    else
                    {
                        text = "OFF";
                    }

                }
                else
                {
                    text = tvObj.statusText;
                }

            }
        }
        statusText.setText(translateState (text));

        super.refreshView();
    }

    @Override
    public void bindViews()
    {
        super.bindViews();

        // numeric media command codes sent to the linked devices
        ImageButton ibOnOff = findViewById(R.id.ibOnOff);

        ibOnOff.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendCommand(2);
            }
        });

        ImageButton ibSource = findViewById(R.id.ibSource);

        ibSource.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendCommand(3);
            }
        });

        ImageButton ibChPlus = findViewById(R.id.ibChPlus);

        ibChPlus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendCommand(4);
            }
        });

        ImageButton ibChMinus = findViewById(R.id.ibChMinus);

        ibChMinus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                sendCommand(5);
            }
        });

        // The codes do not follow the key order in this method: ibVolMinus sends 7 and ibVolPlus
        // sends 6.
        ImageButton ibVolMinus = findViewById(R.id.ibVolMinus);

        ibVolMinus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendCommand(7);
            }
        });

        ImageButton ibVolPlus = findViewById(R.id.ibVolPlus);

        ibVolPlus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendCommand(6);
            }
        });


        ImageButton ibMute = findViewById(R.id.ibMute);

        ibMute.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendCommand(8);
            }
        });


    }

    /**
     * With an empty techLinks list nothing is sent, yet the status still changes to "Update..."
     * and updateHome is called.
     */
    public void sendCommand(int cmd)
    {
        if (!isButtonEnabled() && !selectionPossible) {
            TvObj tvObj = getTvObj();

            if (tvObj != null) {
                for (int i = 0; i < tvObj.techLinks.size(); i++) {
                    tvObj.techLinks.get(i).sendCommand(tvObj.uid, EnumCache.mediaCommandName(cmd));
                }

                statusText.setText("Update...");
                updateHome();
            }
        }
        else
        {
            // In enabled or selection mode a remote key press is handled as a tile tap.
            this.onButtonClick();
        }
    }

    public TvButton(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_tv_obj_item, this);
        bindViews();


    }

    private TvObj getTvObj() {
        if (buttonObj != null && buttonObj.getHomeObject() != null) {
            if (buttonObj.getHomeObject() instanceof TvObj) {
                return (TvObj) buttonObj.getHomeObject();
            }
        }
        return null;
    }
}
