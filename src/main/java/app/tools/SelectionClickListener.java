/*
 * Click handler for one picker row. When that row isn't already selected, it sets the row's
 * background, passes the row position to the stamp editor as its scale factor, and makes the row
 * the adapter's selection.
 */
package app.tools;

import android.view.View;

import imagepicker.ui.PickerAdapter;

import app.editor2.StampEditor;

public final class SelectionClickListener implements View.OnClickListener {
    public final PickerAdapter $adapter;
    public final EraserViewHolder $holder;
    public final int $position;

    public SelectionClickListener(PickerAdapter pickerAdapter, int i, EraserViewHolder eraserViewHolder) {
        this.$adapter = pickerAdapter;
        this.$position = i;
        this.$holder = eraserViewHolder;
    }

    @Override
    public final void onClick(View view) {
        if (this.$adapter.selection != this.$position) {
            this.$holder.container.setBackgroundResource(2131230884);
            // A null listener skips the scale update, but the selection still moves.
            StampEditor listener = (StampEditor) this.$adapter.listener;
            if (listener != null) {
                // The position itself becomes the scale factor, so row 3 sets scaleFactor to 3.
                listener.scaleFactor = this.$position;
            }
            this.$adapter.selection = this.$position;
            // notifyDataSetChanged rebinds every row, not only the old and new selections.
            this.$adapter.notifyDataSetChanged();
        }
    }
}
