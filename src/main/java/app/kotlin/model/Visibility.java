/*
 * Four visibility levels: public, protected, internal and private, in declaration order.
 */
package app.kotlin.model;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
}
