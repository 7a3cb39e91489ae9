/*
 * Posted by FaqLoadTask after saving: hides loading, then shows the list for the task's category.
 */
package net.garrimex.presenter;

class RefreshRunnable implements Runnable {
    final FaqLoadTask loadTask;

    RefreshRunnable(FaqLoadTask task) {
        loadTask = task;
    }

    @Override public void run() {
        loadTask.presenter.hideLoading();
        loadTask.presenter.showFaqList(loadTask.category);
    }
}
