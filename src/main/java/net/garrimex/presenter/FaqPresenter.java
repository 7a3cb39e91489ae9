/*
 * Loads FAQ data on demand and shows the part that fits the attached fragment: sections, a
 * section's questions or sub-sections, one article, or search hits. Each show method first calls
 * ensureFaqLoaded. When data is ready it renders at once; otherwise it requests the list and
 * returns. The array is later saved on the shared executor through saveFaqsAndShow, FaqLoadTask
 * and RefreshRunnable, which then call showFaqList through executeAndPostResult. Article building
 * and search also run on the executor and post their results back, while checkNewMessages compares
 * a server message count with a cached one.
 */
package net.garrimex.presenter;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.api.RequestDefaults;
import net.garrimex.mvp.base.BasePresenter;
import net.garrimex.mvp.base.DataModel;
import net.garrimex.mvp.network.channel.ChannelClient;
import net.garrimex.mvp.network.channel.request.ChatMessageRequest;
import net.garrimex.mvp.network.http.callback.StringCallback;
import net.garrimex.mvp.network.json.JsonUtils;
import net.garrimex.thread.AsyncExecutors;
import net.garrimex.thread.TaskExecutor;
import net.garrimex.faq.FaqManager;
import net.garrimex.model3.Article;
import net.garrimex.model3.Attachment;
import net.garrimex.model3.Option;
import net.garrimex.ui.faq.AbstractFaqFragment;
import net.garrimex.ui.faq.QuestionContentFragment;
import net.garrimex.ui.faq.QuestionListFragment;
import net.garrimex.ui.faq.SectionListFragment;
import net.garrimex.ui.dialog2.ActionTracker;
import net.garrimex.util.AppUtils;
import net.garrimex.util.ArticleUtils;
import net.garrimex.util.ListUtils;
import net.garrimex.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqPresenter extends BasePresenter<AbstractFaqFragment, DataModel> {
    /**
     * Shared with FaqLoadTask, which posts its refresh through this same executor.
     */
    static final TaskExecutor executor = AsyncExecutors.getExecutor();

    // Make sure faq data is prepared, otherwise request it first
    private boolean ensureFaqLoaded(final String categoryId) {
        // Returns true only when data is already ready. Every other path returns false at once.
        // Offline, it shows the network error. Online, it shows loading and requests the first
        // path, whose callback later saves and shows the list or falls back to the FAQ endpoint.
        // Callers render only on true.
        if (!FaqManager.getInstance().isFaqDataReady()) {
            if (!isNetworkAvailable()) {
                view.showNetworkError();
                return false;
            }
            view.showLoading();
            postRequest(AppUtils.buildRequestPath(1001), null, new StringCallback<String>() {
                // On error, or on an empty or malformed body or an empty "faqlist", loading falls
                // back to fetchFaqsAndShow.
                @Override public boolean onError(int errorCode, String errorMessage) {
                    fetchFaqsAndShow(categoryId);
                    return false;
                }

                @Override public void onSuccess(String data) {
                    try {
                        if (TextUtils.isEmpty(data)) {
                            fetchFaqsAndShow(categoryId);
                            return;
                        }

                        JSONObject json = new JSONObject(data);
                        JSONArray array = JsonUtils.getJsonArray(json, "faqlist");
                        if (array.length() > 0) {
                            saveFaqsAndShow(categoryId, array);
                        } else {
                            fetchFaqsAndShow(categoryId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fetchFaqsAndShow(categoryId);
                    }
                }
            });
            return false;
        }
        return true;
    }

    // Show the data that matches the current fragment
    final void showFaqList(String categoryId) {
        // Runs from RefreshRunnable after a load, when the fragment may be gone; a null or
        // detached view ends it quietly.
        if (view == null || view.isDetached()) return;
        // Show sections when entering faq page
        if (view instanceof SectionListFragment) {
            // Only the fragment's class decides what is shown; categoryId is not used for the
            // section list.
            List<Attachment> list = FaqManager.getInstance().getSectionList();
            if (list.isEmpty()) {
                view.showEmpty();
            } else {
                view.onQuestionsLoaded(list);
            }
            return;
        }
        // Show section's question list
        if (view instanceof QuestionListFragment) {
            // A missing section or sub-section and an empty list both show the empty state.
            Option detail = findSection(categoryId);
            if (detail != null) {
                List<Attachment> questions;
                // A section with sub-sections lists its sub-sections. Otherwise
                // the FAQs of that id are listed.
                if (detail.hasSubSections()) {
                    questions = FaqManager.getInstance().getSubSections(categoryId);
                } else {
                    questions = FaqManager.getInstance().getFaqListBySection(categoryId);
                }
                if (questions.isEmpty()) {
                    view.showEmpty();
                } else {
                    view.onQuestionsWithTitle(questions, detail.getTitle());
                }
            } else {
                view.showEmpty();
            }
            return;
        }
        // Show question detail
        if (view instanceof QuestionContentFragment) {
            // For the detail fragment, categoryId is used as the FAQ's main id.
            Article detail = FaqManager.getInstance().getFaqByMainId(categoryId);
            if (detail != null) {
                view.showDetail(detail);
            } else {
                view.showEmpty();
            }
        }
    }

    // Save faq list and show them
    private void saveFaqsAndShow(String categoryId, JSONArray array) {
        // Saving happens off the calling thread; FaqLoadTask then posts the refresh.
        executor.execute(new FaqLoadTask(this, array, categoryId));
    }

    // fetch faq list and show them
    private void fetchFaqsAndShow(final String categoryId) {
        // Fallback fetch: a non-empty faqlist goes through the same save path, while an empty one
        // shows the empty state directly.
        postRequest(ApiUrls.faqsPath, null, new StringCallback<JSONObject>() {
            @Override public void onSuccess(JSONObject data) {
                JSONArray array = JsonUtils.getJsonArray(data, "faqlist");
                if (array.length() > 0) {
                    saveFaqsAndShow(categoryId, array);
                } else {
                    view.showEmpty();
                }
            }
        });
    }

    public void cancelRequests() {
        // Goes through ChannelClient, the same client checkNewMessages uses to send its chat
        // request.
        ChannelClient.getInstance().cancelAll();
    }

    // Check for new customer service messages
    public void checkNewMessages() {
        // Does nothing when chat is disabled. Otherwise it sends a chat request of type 3 over the
        // channel and, separately, fetches the message count over HTTP for the current app and
        // user.
        if (!AppConfig.chatEnabled) return;

        try {
            ChatMessageRequest request = SessionManager.buildChatRequest();
            request.setView(view);
            ChannelClient.getInstance().send(3, request);

            JSONObject json = new JSONObject();
            json.put("appid", AppConfig.appId);
            json.put("uid", RequestDefaults.userId);
            postRequest(ApiUrls.messageFetchPath, json, new StringCallback<String>() {
                @Override public void onSuccess(String data) {
                    try {
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject json = new JSONObject(data);
                            // Get new count
                            int newCount = json.optInt("cs_message_count");
                            // Whether a chat exists
                            boolean hasChat = json.optBoolean("isHaveChat");
                            // Get cached count
                            int oldCount = prefs.getInt(RequestDefaults.userId, 0);
                            // Show if has one new message at least
                            if (Math.max(0, newCount - oldCount) > 0) {
                                // Example: a server count of 5 and a cached count of 3 give 2, so
                                // this runs. A server count of 3 against a cached 5 clamps to 0
                                // and falls to the hasChat branch. The cache is keyed by user id,
                                // with 0 as the default.
                                view.onSearchVisible();
                            } else if (hasChat) {
                                view.onSearchNoResults();
                            }
                        }
                    } catch (Exception e) {
                        // A malformed body is only logged, and the view is left as it was.
                        Logger.warn("FAQ fetch new msg failed, because " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Ids that are not sections are looked up as sub-sections.
    private static Option findSection(String categoryId) {
        Option detail = FaqManager.getInstance().getSectionDetail(categoryId);
        // Returns null when neither lookup knows the id.
        return detail != null ? detail : FaqManager.getInstance().getSubSectionDetail(categoryId);
    }

    // Show answers of a category
    public void showFaqCategory(final String categoryId) {
        if (!TextUtils.isEmpty(categoryId)) {
            // The tracker receives only non-empty ids.
            ActionTracker.noOp(categoryId);
        }

        if (ensureFaqLoaded(categoryId)) {
            Option detail = findSection(categoryId);

            if (detail != null) {
                // Unlike showFaqList, an empty list is passed to onQuestionsWithTitle here instead
                // of showing the empty state.
                if (detail.hasSubSections()) {
                    List<Attachment> questions = FaqManager.getInstance().getSubSections(categoryId);
                    view.onQuestionsWithTitle(questions, detail.getTitle());
                } else {
                    List<Attachment> questions = FaqManager.getInstance().getFaqListBySection(categoryId);
                    view.onQuestionsWithTitle(questions, detail.getTitle());
                }
            } else {
                view.showEmpty();
            }
        }
    }

    // Show faq sections
    public void showHotFaqs() {
        ActionTracker.noOp();

        // With a null id, a load that is still running later shows whatever showFaqList picks for
        // the fragment type.
        if (ensureFaqLoaded(null)) {
            List<Attachment> questions = FaqManager.getInstance().getSectionList();
            if (!ListUtils.isEmpty(questions)) {
                view.onQuestionsLoaded(questions);
            } else {
                view.showEmpty();
            }
        }
    }

    // Show faq detail
    public void showFaqDetail(final String categoryId, final String name) {
        if (ensureFaqLoaded(categoryId)) {
            // Single faq case
            final Article article = FaqManager.getInstance().getFaqByMainId(categoryId);
            if (article != null) {
                // buildArticle runs on the executor with the given name. The result is posted back
                // and shown only if the view is still attached, using the stored article when
                // buildArticle returns null.
                executor.execute(new Runnable() {
                    @Override public void run() {
                        final Article generated = ArticleUtils.buildArticle(context, article, name);
                        executor.executeAndPostResult(new Runnable() {
                            @Override public void run() {
                                if (view != null && !view.isDetached()) {
                                    view.showDetail(generated != null ? generated : article);
                                }
                            }
                        });
                    }
                });
            } else {
                view.showEmpty();
            }
        }
    }

    // Search faqs by a keyword
    public void searchFaqs(final String keyword) {
        // An empty keyword, or data not yet loaded, answers null at once without starting a
        // search.
        if (TextUtils.isEmpty(keyword) || !FaqManager.getInstance().isFaqDataReady()) {
            view.onQuestionsLoaded(null);
            return;
        }

        executor.execute(new Runnable() {
            @Override public void run() {
                // The search runs on the executor, and its list is posted back as returned,
                // including when it is empty.
                final ArrayList<Attachment> list = FaqManager.getInstance().searchAll(keyword);
                executor.executeAndPostResult(new Runnable() {
                    @Override public void run() {
                        view.onQuestionsLoaded(list);
                    }
                });
            }
        });
    }

    public FaqPresenter(Context context) { super(context); }

    /**
     * Package-private so RefreshRunnable can hide the loading state before calling showFaqList.
     */
    void hideLoading() {
        view.hideLoading();
    }
}
