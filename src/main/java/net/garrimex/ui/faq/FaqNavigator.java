/*
 * Navigation callbacks of the FAQ screens, each given a Bundle; as a TextWatcher it also receives
 * the search box's text.
 */
package net.garrimex.ui.faq;

import android.os.Bundle;
import android.text.TextWatcher;

public interface FaqNavigator extends TextWatcher {
    void onSectionSelected(Bundle args);
    void onQuestionSelected(Bundle args);
    void onQuestionListRequested(Bundle args);
    void onSearchRequested(Bundle args);
    void onSearchStarted(Bundle args);
}
