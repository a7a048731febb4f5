/*
 * Click handler for one row of a drawable list. For rows past index 2 it returns early unless the
 * adapter hides checks. Otherwise it moves the adapter's selection to its row and applies that
 * row's color to the stamp editor.
 */
package app.tools;

import android.view.View;

import java.util.List;

import app.editor2.StampEditor;

public final class ItemClickListener implements View.OnClickListener {
    public final DrawableListAdapter adapter;
    public final int $position;

    public ItemClickListener(DrawableListAdapter drawableListAdapter, int i) {
        this.adapter = drawableListAdapter;
        this.$position = i;
    }

    @Override
    public final void onClick(View view) {
        // Positions 0 to 2 are always selectable, and higher positions are selectable only when
        // hideChecks is true.
        if (!this.adapter.hideChecks && this.$position > 2) {
            // fails fast when the purchase callback is missing
            this.adapter.purchaseCallback.getClass();
            return;
        }
        // Clicking the row that is already selected does nothing.
        if (this.adapter.selectedIndex != this.$position) {
            // Items are colon-separated strings, and the second part is the color. For example,
            // "x:#FF0000" gives "#FF0000". A second part with no '#' clears the editor color with
            // null instead.
            List parts = app.text.StringPadKt.split(this.adapter.items[this.$position], new String[]{":"});
            String color = (String) parts.get(1);

            if (app.text.StringUtils.contains(color, "#")) {
                StampEditor settings = this.adapter.settings;
                if (settings != null) settings.applyColor(color);
            } else {
                StampEditor settings2 = this.adapter.settings;
                if (settings2 != null) settings2.applyColor(null);
            }
            // The old row is redrawn before selectedIndex changes and the new row after, so both
            // rows refresh.
            this.adapter.notifyItemChanged(this.adapter.selectedIndex);
            this.adapter.selectedIndex = this.$position;
            this.adapter.notifyItemChanged(this.$position);
        }
    }
}
