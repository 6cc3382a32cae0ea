/*
 * Edits a FilterGroup's brief and name and shows an icon chosen from the brief. The brief listener
 * writes every text change into filterGroup with no initialization guard. refresh copies the group
 * into the fields, picks one drawable per known brief value and tints the icon white. The group
 * must be assigned with the setter before refresh has anything to show.
 */
package app.widgets;

import androidx.appcompat.content.res.AppCompatResources;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dravera.globussmarthouse.R;

import ui.filter.FilterGroup;

public class FilterView extends ItemView {
    public EditText briefEdit;
    public ImageButton iconButton;

    /**
     * The group being edited. While it is null, the brief listener, onNameChanged and refresh all
     * leave the model untouched.
     */
    public FilterGroup filterGroup;

    public FilterView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_filter_item, this);

        briefEdit = findViewById(R.id.etBrief);
        briefEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // There is no initialized flag here. The setText call in refresh therefore also
                // passes through this listener and writes the shown text back into brief.
                if ( filterGroup != null ) {
                    filterGroup.brief = s + "";
                }
                Log.d("LOG_ButtonFilterView", "Brief: "+s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        iconButton = findViewById(R.id.ibIcon);

        bindViews();
    }

    @Override
    public void onNameChanged(String name) {
        if ( filterGroup != null ) {
            if ( filterGroup.brief != null ) {
                filterGroup.name = "" + name;
            }
        }
        Log.d("LOG_ButtonFilterView", "Name: "+name);
    }

    @Override
    public String getUid() {
        // Returns null when no group is set, so delete, toggle and move clicks then report a null
        // uid.
        if ( filterGroup != null ) return filterGroup.uid;
        return null;
    }

    /**
     * Null brief and name values are shown as empty text. The uid is shown as stored.
     */
    public void refresh() {
        super.refresh();
        if ( filterGroup != null ) {
            briefEdit.setText(filterGroup.brief == null ? "" : filterGroup.brief);
            uidLabel.setText(filterGroup.uid);
            nameEdit.setText(filterGroup.name == null ? "" : filterGroup.name);
            // Show icon
            iconButton.setContentDescription(filterGroup.name != null ? filterGroup.name : "");

            // The match is exact and case-sensitive. For example, "SOCKET" selects ic_socket_24
            // and "socket" matches no case. An unmatched value leaves whatever drawable the button
            // already had.
            switch (filterGroup.brief) {
                case "SCRIPT":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_functions_24));
                    break;
                case "SENSOR":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_sensor_24dp));
                    break;
                case "SOCKET":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_socket_24));
                    break;
                case "VENTILATION":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_fan_24));
                    break;
                case "TV":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_tv_24dp));
                    break;
                // "ALL" is the only case that also locks the row. It disables both the brief field
                // and the delete button.
                case "ALL":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_all_24dp));
                    briefEdit.setEnabled(false);
                    deleteButton.setEnabled(false);
                    break;
                case "CAM":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_cam_24dp));
                    break;
                case "HEAT":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_heat_24dp));
                    break;
                case "TEMP":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_temp_24dp));
                    break;
                case "ATTIC":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_attic_24));
                    break;
                case "CHART":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_bar_chart_24));
                    break;
                case "CRANE":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_crane_24dp));
                    break;
                case "LIGHT":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_light_24dp));
                    break;
                case "PROGRAM":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_program_24dp));
                    break;
                case "INTERCOM":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_phone_24));
                    break;
                case "CURTAINS":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_curtains_24dp));
                    break;
                case "COOLING":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_filter_cooling_24dp));
                    break;
                case "COUNTER":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_meter_24));
                    break;
                case "SECURITY":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_security_24));
                    break;
                case "DEVICE":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_kitchen_24));
                    break;
                case "GARAGE":
                    iconButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_garage_24));
                    break;
            }
            // Runs after any branch, so every icon, whether newly chosen or left in place, is
            // tinted white.
            iconButton.setColorFilter(getContext().getResources().getColor(R.color.colorWhite));
        }
    }

    public FilterGroup getFilterGroup() {
        return filterGroup;
    }

    public void setFilterGroup(FilterGroup filterGroup) {
        this.filterGroup = filterGroup;
    }
}
