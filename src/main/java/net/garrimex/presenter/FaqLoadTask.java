/*
 * Saves a fetched FAQ array on the executor thread, then posts a RefreshRunnable that hides
 * loading and shows the list for the stored category.
 */
package net.garrimex.presenter;

import net.garrimex.faq.FaqManager;

import org.json.JSONArray;

class FaqLoadTask implements Runnable {
    final JSONArray array;
    final String category;
    final FaqPresenter presenter;

    FaqLoadTask(FaqPresenter presenter, JSONArray array, String categoryId) {
        this.presenter = presenter;
        this.array = array;
        this.category = categoryId;
    }

    @Override public void run() {
        // Save faqs on current thread
        FaqManager.getInstance().saveFaqs(this.array);
        // Refresh on ui thread
        FaqPresenter.executor.executeAndPostResult(new RefreshRunnable(this));
    }
}
