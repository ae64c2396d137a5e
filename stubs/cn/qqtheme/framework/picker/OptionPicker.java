/*
 * Stand-in for the picker library's one-column picker (cn.qqtheme.framework.picker.OptionPicker),
 * which is not served: a dialog with a list of the items; a tap picks one and closes it.
 * Written from what the app calls.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class OptionPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(String option);
    }

    private final Activity activity;
    private final String[] items;
    private int selectedIndex;
    private int textSize = 16;
    private int textColor = 0xFF000000;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    /** A wheel's rows above and below the selection; the list shows every item. */
    public void setOffset(int offset) {
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setTextSize(int sp) {
        textSize = sp;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextSize(textSize);
                row.setTextColor(textColor);
                return row;
            }
        });
        list.setItemChecked(selectedIndex, true);
        list.setSelection(selectedIndex);
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onOptionPicked(items[position]);
            }
        });
        dialog.setContentView(list);
        dialog.show();
    }
}
