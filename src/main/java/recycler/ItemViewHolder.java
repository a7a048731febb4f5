/*
 * Holds a carousel item view for a RecyclerView. The itemBinding field starts null and is assigned
 * separately from the constructor.
 */
package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import binding.CarouselItemBinding;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public CarouselItemBinding itemBinding;

    public ItemViewHolder(View view) {
        super(view);
    }
}
