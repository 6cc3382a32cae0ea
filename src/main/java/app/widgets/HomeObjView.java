/*
 * Shows one home object as a read-only row: its uid, name, type name, and a text block listing
 * each linked technology object's mapped properties. refresh builds that block from techLinks and
 * each link's mapProperties, tagging every line with the link's controller name and last reply.
 * The background follows the selected flag from the base class. The object must be set with
 * setHomeObj before refresh.
 */
package app.widgets;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dravera.globussmarthouse.R;

import java.util.Map;

import app.homeobj.HomeObject;
import app.smarthome.Profile;
import app.evvelix.EvveLix;

public class HomeObjView extends ItemView {
    public TextView classLabel, infoLabel;

    public HomeObject homeObj;

    public HomeObjView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_homeobj_item, this);

        classLabel = findViewById(R.id.tvHomeObjClass);
        infoLabel = findViewById(R.id.tvInfo);

        bindViews();
    }

    @Override
    public void onNameChanged(String name) {
        if ( homeObj != null ) {
            if ( homeObj.name != null ) {
                homeObj.name = "" + name;
            }
        }
        Log.d("LOG_ButtonHomeView", "Name: "+name);
    }

    @Override
    public String getUid() {
        if ( homeObj != null ) return homeObj.uid;
        return null;
    }

    public void refresh() {
        super.refresh();
        // Replaces the plain background that super.refresh set, using the selected flag from
        // setSelect. This means a selection change shows only after the next refresh.
        backgroundButton.setBackgroundResource(selected ? R.drawable.ic_layout_background_select : R.drawable.ic_layout_background);
        if ( homeObj != null ) {
            uidLabel.setText(homeObj.getUid());
            nameLabel.setText(homeObj.name == null ? "" : homeObj.name);
            String className = homeObj.getTypeName();
            classLabel.setText(className == null ? "" : className);
            // Show technology objects
            String info = "";
            boolean needRow = false;
            // Produces one line per mapped property, in link order and then map iteration order.
            // For example, a link with keys temp and hum, controller "Boiler" and reply "OK" gives
            // "temp - Boiler:OK\nhum - Boiler:OK".
            for (int i = 0; i < homeObj.techLinks.size(); i++) {
                EvveLix evveLix = homeObj.techLinks.get(i);

                Profile device = evveLix.controller;
                // A link without a controller gives an empty device name, so its lines read "key -
                // :status".
                String deviceName = device != null ? device.name : "";

                Map<String, String> tttm = evveLix.mapProperties;

                for (Map.Entry<String, String> entry : tttm.entrySet()) {
                    // The newline goes before every line except the first, so the block never
                    // starts or ends with a blank line.
                    if (needRow) info = info + "\n";
                    // the status is the tech object's last reply, so all of its property lines show the
                    // same value.
                    String status = evveLix.getResponseText();
                    // A null reply is shown as "-".
                    String goodStatus = status != null ? status : "-";
                    info += entry.getKey() + " - " + deviceName + ":" + goodStatus;
                    needRow = true;
                }
            }
            infoLabel.setText(info);

            // No status yet
            statusLabel.setText(" ");
        }
    }

    public HomeObject getHomeObj() {
        return homeObj;
    }

    public void setHomeObj(HomeObject homeObj) {
        this.homeObj = homeObj;
    }
}
