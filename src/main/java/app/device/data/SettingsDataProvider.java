package app.device.data;

import app.config.DeviceController;
import app.device.config.SettingsLoader;

import org.json.JSONArray;

/**
 * The settings source of DeviceSettings: SettingsLoader, with getAll() as its entries.
 */
public class SettingsDataProvider extends SettingsLoader {

    public SettingsDataProvider(DeviceController context) {
        super(context);
    }

    public JSONArray getAll() {
        return getEntries();
    }
}
