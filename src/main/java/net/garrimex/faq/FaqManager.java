/*
 * Gives the app one shared entry point to the FAQ catalogue, the operation FAQ content and the
 * stored bot replies, and forwards almost every call to one of five DAO singletons taken in the
 * constructor. The only state it keeps itself is a cached flat list of articles, built by
 * rebuildItems from the section, sub-section and per-section article queries. The two search
 * methods read that list through getItems and mark each matched article with the search key.
 * saveFaqs discards the cache, so the next search rebuilds it from freshly stored sections.
 */
package net.garrimex.faq;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import net.garrimex.event.SignalEvent;
import net.garrimex.faq.dao.FaqDao;
import net.garrimex.faq.dao.SectionDao;
import net.garrimex.model3.Article;
import net.garrimex.model3.Attachment;
import net.garrimex.model3.Option;
import net.garrimex.bot.db.BotResponseDao;
import net.garrimex.faq.model.OperateFaq;
import net.garrimex.faq.model.ParcelableStringPair;

import org.json.JSONArray;

/**
 * One entry point to the FAQ catalogue (faq.dao), the operation content (faq.db3) and the stored
 * bot replies. Every call below goes through those DAOs.
 */
public class FaqManager {
    /**
     * Bot reply store, used by the conversation save, read and clear calls.
     */
    private BotResponseDao conversationDb;
    private SectionDao sectionDao;
    private FaqDao faqDao;
    /**
     * The fully qualified db3 DAOs serve the operation content and are kept apart from the
     * catalogue DAOs of the same simple names.
     */
    private net.garrimex.faq.db3.SectionDao operateSectionDao;
    private net.garrimex.faq.db3.FaqDao operateFaqDao;
    /**
     * Flat article cache; null until the first search, and null again after saveFaqs.
     */
    private ArrayList<Article> items;

    private FaqManager() {
        conversationDb = BotResponseDao.getInstance();
        sectionDao = SectionDao.getInstance();
        faqDao = FaqDao.getInstance();
        operateSectionDao = net.garrimex.faq.db3.SectionDao.getInstance();
        operateFaqDao = net.garrimex.faq.db3.FaqDao.getInstance();
    }

    /**
     * Rebuilds when the list is null or empty, so an empty catalog is queried again on every call.
     * Otherwise, search keys left on cached articles by an earlier search are cleared before reuse.
     */
    private synchronized ArrayList<Article> getItems() {
        // Because getItems and saveFaqs are both synchronized on this instance, a search cannot
        // read the cache while saveFaqs is resetting it.
        if (items == null || items.size() == 0) {
            rebuildItems();
        } else {
            for (Article faq : items) {
                faq.clearSearchKey();
            }
        }
        return items;
    }

    public static FaqManager getInstance() {
        return InstanceHolder.instance;
    }

    private ArrayList<Article> getFaqsBySection(String sectionId) {
        return faqDao.getRealFaqList(sectionId);
    }

    public void setFaqHelpful(String id, boolean isHelpful) {
        faqDao.updateHelpfulStatus(id,isHelpful);
    }

    // clear conversions
    public void clearConversations() {
        conversationDb.clearForUser();
    }

    public List<Attachment> getSectionList() {
        return sectionDao.getSections();
    }

    public ArrayList<Attachment> getFaqListBySection(String sectionId) {
        return faqDao.getFaqListBySection(sectionId);
    }

    public JSONArray getConversationJson() {
        return conversationDb.getBotResponses();
    }

    public Article getFaqByContentId(String contentId) {
        // The three getFaqBy methods differ only in the first argument passed to getFaqByKey (1
        // for main id, 2 for content id, 3 for id); FaqDao decides which column each selects.
        return faqDao.getFaqByKey(2, contentId);
    }

    public Article getFaqById(String faq) {
        return faqDao.getFaqByKey(3, faq);
    }

    public Article getFaqByMainId(String faqMainId) {
        return faqDao.getFaqByKey(1, faqMainId);
    }

    /**
     * Matches on title, or else on plain content, ignoring case, so an article is added at most
     * once. Each match sets the article's search key to the key. Title matches are inserted at
     * index 0, so they come before plain-content matches. A null key throws.
     */
    public ArrayList<Attachment> searchAll(String key) {
        ArrayList<Article> items = getItems();

        ArrayList<Attachment> plainContentMatches = new ArrayList<>();
        ArrayList<Attachment> titleMatches = new ArrayList<>();
        for (Article faq : items) {
            if (faq.getTitle().toLowerCase().contains(key.toLowerCase())) {
                faq.setSearchKey(key);
                titleMatches.add(new Attachment(4,
                        faq.getMainId(),
                        faq.getContentId(),
                        faq.getTitle(),
                        key));
            } else if (faq.getPlainContent().toLowerCase().contains(key.toLowerCase())){
                faq.setSearchKey(key);
                plainContentMatches.add(new Attachment(4,
                        faq.getMainId(),
                        faq.getContentId(),
                        faq.getTitle(),
                        key));
            }
        }

        ArrayList<Attachment> suggestions = new ArrayList<>();
        suggestions.addAll(plainContentMatches);
        suggestions.addAll(0, titleMatches);
        return suggestions;
    }

    /**
     * Collects at most three suggestions, title matches first, then keyword matches. Only title
     * matches set the article's search key. An article whose title and keywords both match lands
     * in both lists, and the id check below stops it from appearing twice. A null key throws.
     */
    public ArrayList<Attachment> searchSuggestions(String key) {
        ArrayList<Attachment> titleMatches = new ArrayList<>();
        ArrayList<Attachment> keywordMatches = new ArrayList<>();
        for (Article faq : getItems()) {
            if (faq.getTitle().toLowerCase().contains(key.toLowerCase())) {
                faq.setSearchKey(key);
                titleMatches.add(new Attachment(4,
                        faq.getMainId(),
                        faq.getContentId(),
                        faq.getTitle(),
                        key));
                // This break leaves the loop over all articles, not just this article, so the
                // keyword check is skipped for the article that made the third title match, and
                // later articles are not examined at all.
                if (titleMatches.size() >= 3) {
                    break;
                }
            }
            if (faq.getKeywords().toLowerCase().contains(key.toLowerCase())) {
                keywordMatches.add(new Attachment(4,
                        faq.getMainId(),
                        faq.getContentId(),
                        faq.getTitle(),
                        key));
                // Likewise, a third keyword match ends the scan, even when fewer than three titles
                // have matched. Example: keyword matches on articles 1, 2 and 3 and no title match
                // stop the loop at article 3, and the result holds those three.
                if (keywordMatches.size() >= 3) {
                    break;
                }
            }
        }
        // suggestions is the title-match list itself, not a copy. Keyword matches fill the
        // remaining slots, skipping those whose id is already present (ignoring case). Example:
        // 2 title matches, then keyword matches A (already present) and B; A is skipped and B is
        // added, giving 3.
        ArrayList<Attachment> suggestions = titleMatches;
        if (suggestions.size() < 3) {
            for (Attachment keywordMatch : keywordMatches) {
                boolean skip = false;
                for (Attachment suggestion : suggestions) {
                    if (suggestion.getId().equalsIgnoreCase(keywordMatch.getId())) {
                        skip = true;
                        break;
                    }
                }
                if (!skip) {
                    suggestions.add(keywordMatch);
                }
                if (suggestions.size() >= 3) {
                    break;
                }
            }
        }
        return suggestions;
    }



    public OperateFaq getOperateFaq(String faqMainId) {
        return operateFaqDao.findFaqByMainId(faqMainId);
    }

    public List<OperateFaq> getOperateFaqs(String sectionId) {
        return operateFaqDao.listFaqsBySection(sectionId);
    }

    public List<ParcelableStringPair> getOperateSections() {
        return operateSectionDao.listSections();
    }

    public Option getSectionDetail(String sectionId) {
        return sectionDao.getSectionById(sectionId);
    }

    public Option getSubSectionDetail(String subSectionId) {
        return sectionDao.getSubSectionById(subSectionId);
    }

    public List<Attachment> getSubSections(String sectionId) {
        return sectionDao.getSubSectionsBySection(sectionId);
    }

    public boolean isFaqDataReady() {
        return sectionDao.hasStoredFaqs();
    }

    public boolean isOperateDataReady() {
        return operateSectionDao.hasOperateFile();
    }

    public void saveConversation(long timeStamp, String content) {
        conversationDb.insertBotResponse(timeStamp, content);
    }

    /**
     * Setting items to null, rather than rebuilding here, defers the reload to the next getItems
     * call.
     */
    public synchronized void saveFaqs(JSONArray response){
        sectionDao.storeSections(response);
        items = null;
    }

    /**
     * The SignalEvent is posted only after saveSections returns, so subscribers on the default
     * EventBus see the new sections when they react.
     */
    public void saveOperateSections(JSONArray response){
        operateSectionDao.saveSections(response);
        EventBus.getDefault().post(new SignalEvent());
    }

    /**
     * A section with sub-sections contributes only its sub-sections' articles and not articles
     * filed under its own id. The list keeps the order of sections, then sub-sections, then
     * articles, which sets the order of search results. Example: sections A (sub-sections A1, A2)
     * and B give A1's articles, then A2's, then B's.
     */
    public void rebuildItems() {
        ArrayList<Article> faqs = new ArrayList<>();
        for (Attachment section : getSectionList()) {
            if (section.hasSubSections()) {
                for (Attachment subSection : getSubSections(section.getId())) {
                    faqs.addAll(getFaqsBySection(subSection.getId()));
                }
            } else {
                faqs.addAll(getFaqsBySection(section.getId()));
            }
        }
        items = new ArrayList<>(faqs);
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once even across threads.
     */
    private static class InstanceHolder {
        static final FaqManager instance = new FaqManager();
    }
}
