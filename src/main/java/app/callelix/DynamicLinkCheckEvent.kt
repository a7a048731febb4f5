/*
 * Event data class that carries a dynamic link string, which may be null.
 */
package app.callelix

data class DynamicLinkCheckEvent(val dynamicLink: String?)
