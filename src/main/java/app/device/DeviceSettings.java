/*
 * Wraps a SettingsLoader built from the controller and gates its lookups: until init() has run,
 * getValue, getAll and getByTag return null without touching the loader.
 */
package app.device;

import app.config.DeviceController;
import app.device.config.SettingsLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSettings {

    private DeviceController controller;

    private boolean ready = false;

    private SettingsLoader dataSource;

    public DeviceSettings(DeviceController controller) {
        this.controller = controller;
        dataSource = new SettingsLoader(this.controller);
    }

    public String getValue(String key, int index){
        if (!ready)
            return null;
        return dataSource.getValue(key, index);
    }

    public JSONArray getAll(){
        if (!ready)
            return null;
        return dataSource.getEntries();
    }

    public JSONObject getByTag(String key){
        if (!ready)
            return null;
        return dataSource.getByTag(key);
    }

    public int init() {
        dataSource.load();
        // ready is set as soon as load() returns, but load() only starts a background thread, so
        // lookups can still return null until that thread publishes its entries; init() always
        // returns 0.
        ready = true;
        controller.notifySetSysRefreshed();
        return 0;
    }
}
