package app.editor.ui;

import android.view.View;

/**
 * An interface to retrieve changes in drag event
 */
public interface DragListener {

    /**
     * Called when drag event is started
     *
     * @param rootView dragged rootView (Item view)
     */
    void onDragStart(View rootView);

    /**
     * Called when drag event is ended
     *
     * @param rootView dragged rootView (Item view)
     */
    void onDragEnd(View rootView);
}
