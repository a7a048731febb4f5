package app.adapter;

import androidx.recyclerview.widget.GridLayoutManager;

public final class SpanSizeLookup extends androidx.appcompat.view.menu.d_2 {
    public final SectionedGridAdapter adapter;
    public final GridLayoutManager layoutManager;

    public SpanSizeLookup(SectionedGridAdapter sectionedGridAdapter, GridLayoutManager gridLayoutManager) {
        this.adapter = sectionedGridAdapter;
        this.layoutManager = gridLayoutManager;
    }

    @Override
    public final int i(int i) {
        // Full-span positions return layoutManager.b. Every other position takes a single span.
        return this.adapter.isFullSpan(i) ? this.layoutManager.b : 1;
    }
}
