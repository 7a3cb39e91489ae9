/*
 * Implemented by the ancestor fragment that getNavigator casts to obtain the FaqNavigator.
 */
package net.garrimex.ui.faq;

public interface NavigatorProvider {
    FaqNavigator getNavigator();
}
