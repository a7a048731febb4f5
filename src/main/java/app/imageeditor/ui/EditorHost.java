/*
 * Empty marker type for the editor's host; ToolbarClickListener casts it to ImageEditorActivity.
 */
package app.imageeditor.ui;

public interface EditorHost {
}
