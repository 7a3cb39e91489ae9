/*
 * Shows ItemPageEntry rows as a multi-select list, using each entry's selected flag as the only
 * selection state. A tap hides the keyboard when it looks open, flips the tapped entry's flag,
 * redraws the list and then tells the SelectionListener. hasSelection and buildSelectedJson later
 * read the same flags, the second turning the chosen entries into a JSON array of id and msg
 * objects. A touch down on a row is also reported to the bottom-sheet list view.
 */
package net.garrimex.ui.adapter2;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Pattern;

import net.garrimex.R;
import net.garrimex.model.ItemPage.ItemPageEntry;
import net.garrimex.ui.widget.GarriMexBottomSheetListView;
import net.garrimex.util.KeyboardUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateSuggestAdapter extends BaseAdapter {

    private Context context;
    private GarriMexBottomSheetListView listView;
    private List<ItemPageEntry> items;
    private SelectionListener listener;

    public EvaluateSuggestAdapter(Context context, GarriMexBottomSheetListView listView, List<ItemPageEntry> items) {
        this.context = context;
        this.listView = listView;
        this.items = items;

        // Flags are cleared on the caller's own list, not a copy, so the adapter always opens with
        // nothing selected and any other holder of the list sees the reset.
        for (ItemPageEntry itemPageEntry : items) {
            itemPageEntry.setSelected(false);
        }
    }

    /**
     * Treats the window as having a keyboard up when the root view's bottom lies more than 100 dp
     * below the visible frame's bottom. With density 3 a gap of 900 px beats 300 and gives true,
     * while a gap of 200 px gives false; with no list view it is always false.
     */
    private boolean isKeyboardVisible() {
        if (null != listView) {
            View rootView = listView.getRootView();
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
            int heightDiff = rootView.getBottom() - r.bottom;
            return heightDiff > 100 * metrics.density;// 说明此时键盘处于弹出状态
        }
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemPageEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled through the ViewHolder kept in the view's tag, so both listeners are set
     * again on every bind and always act on the entry now shown.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.garrimex_ada_evaluate_suggest, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
        }

        final ItemPageEntry item = items.get(position);

        vh.textView.setLineSpacing(5F, 1F);
        vh.textView.setText(item.getContent());
        vh.selectedView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

        // Toggling before notifyDataSetChanged makes the redraw show the new checkmark, and
        // calling the listener last lets it read the updated flags, for example through
        // hasSelection.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isKeyboardVisible()) {
                    KeyboardUtils.hideKeyboard(context, listView);
                }

                item.setSelected(!item.isSelected());
                notifyDataSetChanged();
                if (null != listener) {
                    listener.onChanged();
                }
            }
        });

        if (null != listView) {
            // Only ACTION_DOWN is reported, and returning false leaves the event unconsumed so the
            // click listener still gets the tap.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        listView.onItemTouchDown();
                    }
                    return false;
                }
            });
        }

        return convertView;
    }

    public boolean hasSelection() {
        for (ItemPageEntry itemPageEntry : items) {
            if (itemPageEntry.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entries appear in list order: title "12" with content "Too slow" gives {"id":12,"msg":"Too
     * slow"}, while title "A1" gives id 0. With nothing selected the array is empty.
     */
    public JSONArray buildSelectedJson() {
        JSONArray array = new JSONArray();
        for (ItemPageEntry itemPageEntry : items) {
            if (itemPageEntry.isSelected()) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // A title of digits only becomes the id; any other title, an empty one too,
                    // sends id 0. Digits beyond int range make parseInt throw, and the catch leaves
                    // that entry out of the array.
                    jsonObject.put("id", Pattern.matches("[0-9]+", itemPageEntry.getTitle()) ?
                            Integer.parseInt(itemPageEntry.getTitle()) : 0);
                    jsonObject.put("msg", itemPageEntry.getContent());
                    array.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Fired with no arguments after every toggle; the receiver queries the adapter for the current
     * selection.
     */
    public interface SelectionListener {
        void onChanged();
    }

    private static class ViewHolder {
        private TextView textView;
        private View selectedView;

        private ViewHolder(View view) {
            this.selectedView = view.findViewById(R.id.garrimex_v_selected);
            this.textView = view.findViewById(R.id.garrimex_tv_suggest);
        }
    }
}
