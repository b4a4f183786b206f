/*
 * Checks ModeSelectDialog and ParamSelectDialog on a plain Robolectric activity: which rows the
 * mode dialog shows in each mode, and which code or index each callback receives. The callbacks
 * append to lists, so the asserted order is the order of the taps.
 */
package com.mimevex.dv2.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.mimevex.dv2.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * A new activity is built and set up for each test instance, giving the dialogs a window to
     * show in.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void modeSelectShowsEitherRowSetAndReportsTheTappedCode() {
        List<Integer> codes = new ArrayList<>();
        ModeSelectDialog dialog = new ModeSelectDialog(activity, R.style.normal_dialog);
        dialog.setModeSelectCallback(codes::add);
        // true shows the ll_r_ rows and hides the ll_c_ rows; false does the reverse, as ll_r_slow
        // confirms later.
        dialog.setMode(true, 1);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_r_slow).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_c_auto).getVisibility());
        // The loop button reports 2 and the timer button 7; calling setMode between the taps swaps
        // the rows on the dialog while it is still shown.
        dialog.findViewById(R.id.btn_r_loop).performClick();
        dialog.setMode(false, 5);
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_r_slow).getVisibility());
        dialog.findViewById(R.id.btn_c_timer).performClick();
        assertEquals(List.of(2, 7), codes);
    }

    @Test
    public void paramSelectListsTheValuesAndReportsTheTappedIndex() throws Exception {
        List<Integer> picked = new ArrayList<>();
        ParamSelectDialog dialog = new ParamSelectDialog(activity, R.style.normal_dialog);
        dialog.setParamSelectCallback(picked::add);
        dialog.setLstParams(new JSONArray("[\"1080P\",\"720P\",\"WVGA\"]"));
        dialog.setTitleText("Resolution");
        dialog.show();
        // Runs pending main-looper work, so the list is filled before its count is read.
        ShadowLooper.idleMainLooper();
        ListView list = dialog.findViewById(R.id.lst_params);
        assertEquals(3, list.getAdapter().getCount());
        // Clicking position 2 must report index 2, the third value, "WVGA".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(List.of(2), picked);
    }
}
