package app.adapter;

import androidx.recyclerview.widget.GridLayoutManager;

public final class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final SectionedGridAdapter adapter;
    public final GridLayoutManager layoutManager;

    public SpanSizeLookup(SectionedGridAdapter sectionedGridAdapter, GridLayoutManager gridLayoutManager) {
        this.adapter = sectionedGridAdapter;
        this.layoutManager = gridLayoutManager;
    }

    @Override
    public final int getSpanSize(int i) {
        // Full-span positions return the layout manager's span count. Every other position takes a single span.
        return this.adapter.isSectionPosition(i) ? this.layoutManager.getSpanCount() : 1;
    }
}
