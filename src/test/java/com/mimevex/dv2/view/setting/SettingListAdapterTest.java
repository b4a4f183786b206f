/*
 * Checks that SettingListAdapter renders the setting rows from W18DVToolApi.getAllSetData the same
 * way as DYSettingListAdapter does, after connecting to a test camera. row inflates a fresh view
 * with no parent for each position and joins its label and value with "=".
 */
package com.mimevex.dv2.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanterel.api.W18DVToolApi;
import com.mimevex.dv2.R;
import com.mimevex.dv2.host.AppHost;
import com.mimevex.dv2.host.Cameras;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingListAdapterTest {
    @After
    public void stop() {
        Cameras.stop();
    }

    private static String row(BaseAdapter adapter, int position) {
        View v = adapter.getView(position, null, null);
        return ((TextView) v.findViewById(R.id.item_txt)).getText() + "=" + ((TextView) v.findViewById(R.id.item_param)).getText();
    }

    @Test
    public void showsTheRowsOfTheSettingsScreen() throws Exception {
        Cameras.fresh("V316");
        AppHost host = AppHost.launch();
        assertTrue(host.connect());
        // Both adapters are given the first array of the set data.
        JSONArray rows = W18DVToolApi.getAllSetData().getJSONArray(0);
        SettingListAdapter adapter = new SettingListAdapter(host.top(), rows);
        DYSettingListAdapter screens = new DYSettingListAdapter(host.top(), rows);
        // There are 21 rows in this data, one fewer than the settings screen's list.
        assertEquals(21, adapter.getCount());
        assertEquals("Video resolution=1080P", row(adapter, 0));
        // The loop runs over rows.length(), so every row must render the same in both adapters.
        for (int i = 0; i < rows.length(); i++) {
            assertEquals(row(screens, i), row(adapter, i));
        }
    }
}
