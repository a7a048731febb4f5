/*
 * Holds a grid row that shows a single text label.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LabelViewHolder extends RecyclerView.ViewHolder {
    /**
     * Left null by the constructor and assigned by callers.
     */
    public TextView label;

    public LabelViewHolder(View itemView) {
        super(itemView);
    }
}
