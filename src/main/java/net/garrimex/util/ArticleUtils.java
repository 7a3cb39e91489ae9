package net.garrimex.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

import net.garrimex.R;
import net.garrimex.model3.Article;

public class ArticleUtils {

    /**
     * A copy of the article whose HTML content is a whole page, with each match of the
     * search keyword in its text marked in the main colour. Null when the article has no HTML.
     */
    public static Article buildArticle(Context context, Article article, String keyword) {
        if (article == null || TextUtils.isEmpty(article.getContent())) {
            return null;
        }
        String body = article.getContent();
        if (!TextUtils.isEmpty(keyword)) {
            // Matches followed by a '>' before any '<' lie inside a tag and stay as they are.
            String color = String.format("#%06X", 0xFFFFFF & ColorUtils.getColor(context, R.color.garrimex_color_main));
            body = Pattern.compile(Pattern.quote(keyword) + "(?![^<]*>)", Pattern.CASE_INSENSITIVE).matcher(body)
                    .replaceAll("<span style=\"color:" + color + "\">$0</span>");
        }
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>"
                + body + "</body></html>";
        Article copy = new Article(article.getLocale(), article.getTitle(), article.getKeywords(), article.getMainId(),
                article.getDisplayId(), article.getSectionId(), html, article.getHelpfulStatus(), article.getSearchKey());
        copy.setPlainContent(article.getPlainContent());
        copy.setContentId(article.getContentId());
        return copy;
    }
}
