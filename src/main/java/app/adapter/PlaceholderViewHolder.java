package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.n0_2;

/**
 * A view holder with no bound fields; the item view is used as is.
 */
public final class PlaceholderViewHolder extends n0_2 {
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }
}
