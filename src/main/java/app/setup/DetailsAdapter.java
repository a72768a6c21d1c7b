/*
 * Shows name/value rows in one of two modes chosen at construction. With no selected device it
 * lists each device's name against its hostname; otherwise it lists fixed fields of the selected
 * device. In the first mode only devices is set, in the second details and fieldNames;
 * getItemCount and onBindViewHolder branch on devices to pick the mode.
 */
package app.setup;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.CameraDevice;

import app.util.AppUtils;

public class DetailsAdapter extends RecyclerView.Adapter {

    /**
     * Field name to value for the selected device. Extra properties are added last, so a property
     * with a fixed field's name, such as "Hostname", overwrites that value.
     */
    public final Map<String, String> details;
    public final List<CameraDevice> devices;
    /**
     * Row order in detail mode, and the only keys shown. A key absent from details binds a null
     * value, which shows as empty text; the field stays null in list mode.
     */
    public ArrayList<String> fieldNames;

    public DetailsAdapter(List<CameraDevice> devices, CameraDevice selectedDevice) {
        if (selectedDevice == null) {
            this.devices = devices;
            this.details = null;
        } else {
            this.devices = null;
            details = new HashMap<>();
            details.put("Hostname", selectedDevice.hostname);
            details.put("ipv4 address", selectedDevice.ipv4Address == null ? "" : selectedDevice.ipv4Address);
            details.put("ipv6 address", selectedDevice.ipv6Address == null ? "" : selectedDevice.ipv6Address);
            // The port is stored as its decimal text, so 8080 becomes "8080".
            details.put("Port", Integer.toString(selectedDevice.port));
            details.putAll(selectedDevice.extraProperties);

            fieldNames = new ArrayList<>();
            fieldNames.add("Hostname");
            fieldNames.add("ipv4 address");
            fieldNames.add("ipv6 address");
            fieldNames.add("Port");
            fieldNames.add("status");
            fieldNames.add("app_version");
            fieldNames.add("firmware_version");
            fieldNames.add("cloud_id_salt");
            fieldNames.add("cloud_id_sha256");
            fieldNames.add("usb_status");
            fieldNames.add("timestamp");
        }
    }

    @Override
    public int getItemCount() {
        if (devices != null) {
            return devices.size();
        } else {
            return fieldNames.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DetailViewHolder itemHolder = (DetailViewHolder) holder;
        String key;
        String value;
        if (devices != null) {
            CameraDevice camera = devices.get(position);
            // In list mode the row shows the camera's name beside its hostname.
            key = camera.name;
            value = camera.hostname;
        } else {
            key = fieldNames.get(position);
            value = details.get(key);
        }
        itemHolder.nameText.setText(key);
        itemHolder.valueText.setText(value);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View userItemView = layoutInflater.inflate(R.layout.layout_user_item, parent, false);

        return new DetailViewHolder(userItemView);
    }
    public static class DetailViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView valueText;

        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.userNameTextView);
            valueText = (TextView) itemView.findViewById(R.id.secondaryTextView);
            // Names are italic and values normal. The typefaces are set once per holder, so
            // rebinding changes only the text.
            nameText.setTypeface(AppUtils.getTypefaceForStyle(Typeface.ITALIC));
            valueText.setTypeface(AppUtils.getTypefaceForStyle(Typeface.NORMAL));
        }

    }
}
