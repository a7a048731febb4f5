package app.imageeditor.ui;

/**
 * Companion holder of {@link PrintType}; it carries no members of its own.
 */
public final class PrintTypeCompanion {
}
