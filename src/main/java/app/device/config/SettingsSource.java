/*
 * Settings store contract: load(), then read all entries, a tag's entry or its values.
 */
package app.device.config;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SettingsSource {

    void load();

    String getValue(String key, int index);

    JSONArray getEntries();

    JSONObject getByTag(String key);
}
