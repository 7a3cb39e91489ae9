/*
 * Loads an operate FAQ by key for its fragment: a found entry is handed to the view through the
 * shared task executor, and a missing key shows the status view instead.
 */
package net.garrimex.presenter;

import android.content.Context;

import net.garrimex.faq.FaqManager;
import net.garrimex.faq.model.OperateFaq;
import net.garrimex.mvp.base.BasePresenter;
import net.garrimex.mvp.base.DataModel;
import net.garrimex.thread.AsyncExecutors;
import net.garrimex.thread.TaskExecutor;
import net.garrimex.ui.operate.OperateContentFragment;

public class OperateContentPresenter extends BasePresenter<OperateContentFragment, DataModel> {

    private static final TaskExecutor executor = AsyncExecutors.getExecutor();

    public void loadFaq(String key) {
        // The lookup runs on the calling thread; only showing the result goes through the
        // executor.
        final OperateFaq faq = FaqManager.getInstance().getOperateFaq(key);
        if (faq != null) {
            executor.execute(new Runnable() {
                @Override public void run() {
                    executor.executeAndPostResult(new Runnable() {
                        @Override public void run() {
                            view.showArticle(faq);
                        }
                    });
                }
            });
        } else {
            // A null lookup result calls showStatus right away, without the executor.
            view.showStatus();
        }
    }

    public OperateContentPresenter(Context context) {
        super(context);
    }
}
