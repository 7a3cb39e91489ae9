package net.garrimex.util;

import android.content.Context;
import android.text.TextUtils;

import net.garrimex.model3.Article;

public class ArticleUtils {

    /**
     * A copy of the article whose HTML (kept in fileName) is a whole page headed by the given name.
     * Null when the article has no HTML.
     */
    public static Article buildArticle(Context context, Article article, String name) {
        if (article == null || TextUtils.isEmpty(article.getFileName())) {
            return null;
        }
        String heading = TextUtils.isEmpty(name) ? "" : "<h3>" + TextUtils.htmlEncode(name) + "</h3>";
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>"
                + heading + article.getFileName() + "</body></html>";
        Article copy = new Article(article.getLocale(), article.getContent(), article.getTitle(), article.getImageUrl(),
                article.getUpdateDate(), article.getSectionId(), html, article.getCount(), article.getDraft());
        copy.setId(article.getId());
        return copy;
    }
}
