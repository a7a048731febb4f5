/*
 * Callbacks for item clicks with position, view and item, and for selection.
 */
package app.adapter;

import android.view.View;

public interface ItemListener {
    void onItemClick(int position, View view, Object item);

    void onItemSelected(int position);
}
