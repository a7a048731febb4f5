/*
 * Marker interface joining DescriptorWithSource and p_2, adding no members.
 */
package app.kotlin.model;

import V4.p_2;

public interface ExtendedDescriptor extends DescriptorWithSource, p_2 {
}
