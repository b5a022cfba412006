/*
 * Exercises the list and grid adapters of the order screens, and the distance helper, without a
 * server. Adapter views are inflated against one FrameLayout parent. items builds the name, num
 * and isChecked maps that the grid adapters take. Each test compares the colour and text of
 * freshly built cells with the state set through the adapter.
 */
package com.calrolia.ashuangyunli.asactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListComponentsTest {
    /**
     * Serves as the parent passed to getView, so layouts inflate with layout params.
     */
    final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    /**
     * Takes name and isChecked values in pairs and uses the name as num too. An odd argument count
     * throws ArrayIndexOutOfBoundsException: items("1kg") reads pairs[1].
     */
    static ArrayList<HashMap<String, String>> items(String... pairs) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", pairs[i]);
            map.put("num", pairs[i]);
            map.put("isChecked", pairs[i + 1]);
            list.add(map);
        }
        return list;
    }

    /**
     * Builds a new cell with no convert view each time, so what is read reflects the adapter's
     * current data rather than a recycled view.
     */
    TextView cell(android.widget.BaseAdapter adapter, int position) {
        return adapter.getView(position, null, parent).findViewById(R.id.textView);
    }

    @Test
    public void checkGridTogglesEachItemOnItsOwnAndRadioGridHighlightsOne() {
        GridViewCheckAdapter check = new GridViewCheckAdapter(RuntimeEnvironment.getApplication());
        ArrayList<HashMap<String, String>> list = items("1kg", "0", "2kg", "1");
        check.setDataList(list);
        // Each setSelection flips only its own item: item 0 goes from 0 to 1 and item 1 from 1 to
        // 0. The change lands in the caller's list itself, as both list.get and getDataList show.
        check.setSelection(0);
        check.setSelection(1);
        assertEquals("1", list.get(0).get("isChecked"));
        assertEquals("0", check.getDataList().get(1).get("isChecked"));
        // Checked cells are drawn in 0xFFff8700 and unchecked ones in 0xFF999999.
        assertEquals(0xFFff8700, cell(check, 0).getCurrentTextColor());
        assertEquals(0xFF999999, cell(check, 1).getCurrentTextColor());

        GridViewRadioAdapter radio = new GridViewRadioAdapter(RuntimeEnvironment.getApplication());
        radio.setDataList(items("文件", "0", "生鲜", "0"));
        assertEquals(0xFF999999, cell(radio, 0).getCurrentTextColor());
        // The radio grid starts with every cell grey; after position 1 is selected, only that cell
        // is drawn in 0xFF104CA0.
        radio.setSelection(1);
        assertEquals("生鲜", cell(radio, 1).getText().toString());
        assertEquals(0xFF104CA0, cell(radio, 1).getCurrentTextColor());
        assertEquals(0xFF999999, cell(radio, 0).getCurrentTextColor());
    }

    @Test
    public void packageRowsShowTheirFieldsAndDeleteReportsTheRow() {
        HashMap<String, String> row = new HashMap<>();
        row.put("saddr", "科技园");
        row.put("eaddr", "湖滨小区");
        row.put("total", "12");
        row.put("toname", "李先生");
        row.put("id", "1002");
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // Both rows have equal contents, so the reported position 1 can only come from the delete
        // view's tag, not from matching row data.
        rows.add(new HashMap<>(row));
        rows.add(row);
        int[] deleted = {-1};
        ListViewPackageAdapter adapter = new ListViewPackageAdapter(RuntimeEnvironment.getApplication(),
                v -> deleted[0] = (Integer) v.getTag(), rows);
        View view = adapter.getView(1, null, parent);
        assertEquals("科技园", ((TextView) view.findViewById(R.id.tv_staraddr)).getText().toString());
        assertEquals("李先生 null", ((TextView) view.findViewById(R.id.tv_contxt)).getText().toString());
        view.findViewById(R.id.tv_del).performClick();
        assertEquals(1, deleted[0]);

        // The status tabs take the same item maps; changeState(1) marks tab 1, so only it is drawn
        // in 0xFF104CA0.
        DXGridViewAdapter tabs = new DXGridViewAdapter(RuntimeEnvironment.getApplication(), items("待取货", "", "送货中", ""), true);
        tabs.changeState(1);
        TextView selected = tabs.getView(1, null, parent).findViewById(R.id.tv);
        assertEquals(0xFF104CA0, selected.getCurrentTextColor());
        assertNotEquals(0xFF104CA0, ((TextView) tabs.getView(0, null, parent).findViewById(R.id.tv)).getCurrentTextColor());
    }

    @Test
    public void distanceIsHaversineInMetresEitherWay() {
        // One degree of latitude along a meridian comes to about 111195 m, the earth radius of
        // 6371 km times pi over 180. The checks also require the distance to be symmetric and zero
        // for identical points.
        assertEquals(111195, Dom.getDistance(30, 117, 31, 117), 1);
        assertEquals(Dom.getDistance(31.82, 117.22, 31.84, 117.25), Dom.getDistance(31.84, 117.25, 31.82, 117.22), 1e-6);
        assertEquals(0, Dom.getDistance(31.82, 117.22, 31.82, 117.22), 1e-9);
    }
}
