/*
 * Relays change events from a PickerAdapter to a SectionedGridAdapter, so the sectioned grid
 * updates whenever its source data changes. Each callback first recomputes the grid's enabled flag
 * from the source's current item count. It then issues the matching notify call with the same
 * position and count, so positions are forwarded unchanged.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import imagepicker.ui.PickerAdapter;

public final class AdapterObserver extends RecyclerView.AdapterDataObserver {
    public final SectionedGridAdapter adapter;
    public final PickerAdapter source;

    public AdapterObserver(SectionedGridAdapter sectionedGridAdapter, PickerAdapter pickerAdapter) {
        this.adapter = sectionedGridAdapter;
        this.source = pickerAdapter;
    }

    @Override // androidx.recyclerview.widget.J_2
    public final void onChanged() {
        // The enabled flag is refreshed before notifying so the grid sees the current count when it
        // rebinds. An empty source sets it to false.
        boolean z = this.source.getItemCount() > 0;
        SectionedGridAdapter sectionedGridAdapter = this.adapter;
        sectionedGridAdapter.setEnabled(z);
        sectionedGridAdapter.notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.J_2
    public final void onItemRangeChanged(int i, int i2) {
        boolean z = this.source.getItemCount() > 0;
        SectionedGridAdapter sectionedGridAdapter = this.adapter;
        sectionedGridAdapter.setEnabled(z);
        sectionedGridAdapter.notifyItemRangeChanged(i, i2);
    }

    @Override // androidx.recyclerview.widget.J_2
    public final void onItemRangeInserted(int i, int i2) {
        // Inserting into an empty source turns enabled back on before the grid hears about the new
        // rows.
        boolean z = this.source.getItemCount() > 0;
        SectionedGridAdapter sectionedGridAdapter = this.adapter;
        sectionedGridAdapter.setEnabled(z);
        sectionedGridAdapter.notifyItemRangeInserted(i, i2);
    }

    @Override // androidx.recyclerview.widget.J_2
    public final void onItemRangeRemoved(int i, int i2) {
        // Removing the last items, e.g. range (0, 3) from a three-item source, leaves a count of 0
        // and disables the grid.
        boolean z = this.source.getItemCount() > 0;
        SectionedGridAdapter sectionedGridAdapter = this.adapter;
        sectionedGridAdapter.setEnabled(z);
        sectionedGridAdapter.notifyItemRangeRemoved(i, i2);
    }
}
