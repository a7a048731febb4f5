/*
 * Descriptor that also reports external, infix, inline, operator and suspend flags.
 */
package app.kotlin.model;

import J4.a_2;

public interface FunctionDescriptor extends Descriptor, a_2 {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
