/*
 * Callbacks a selectable list adapter fires when an item at a position is acted on or changes.
 */
package app.imageeditor.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public interface AdapterCallbacks {
    void onItemAction(View v, Object item, int position, boolean isSelected);
    void onItemChanged(int position, SelectableAdapter adapter, ViewHolder holder);
}
