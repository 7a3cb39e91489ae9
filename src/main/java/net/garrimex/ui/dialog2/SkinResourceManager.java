/*
 * Caches skin images from FAQ data in app storage and applies them to views by numeric id.
 * downloadSkinImages maps each item's count to a local file in the files directory's "skin"
 * folder. It records the path at once if the file exists, or after a download succeeds.
 * applyBackground and loadImageInto look the path up and load it with Picasso, and do nothing
 * while no path is known. The static id-to-path map is shared and filled asynchronously, so a view
 * styled before its download finishes keeps its current look.
 */
package net.garrimex.ui.dialog2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.garrimex.mvp.network.http.HttpClient;
import net.garrimex.mvp.network.http.callback.StringCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import net.garrimex.model.FaqResponse.FaqDetail;
import net.garrimex.model.FaqResponse.FaqItem;
import net.garrimex.settings.LocaleManager;
import net.garrimex.ui.chunk.NinePatchChunk;
import net.garrimex.util.UrlUtils;

public class SkinResourceManager {

    /**
     * Keys are FaqItem counts; the detail's own images use -1, -2 and -3. A later put for the same
     * id overwrites the earlier path.
     */
    private final static LinkedHashMap<Integer, String> pathsById = new LinkedHashMap<>();

    public static void putPath(int id, String path) {
        pathsById.put(id, path);
    }

    /**
     * Returns "" for an empty map, and otherwise the stored path or null for an unknown id;
     * callers treat both as absent through TextUtils.isEmpty.
     */
    public static String getPath(int id) {
        if (pathsById.size() == 0) {
            return "";
        }
        return pathsById.get(id);
    }

    /**
     * The file name is the last "/" segment of the URL, so ".../img/bg.9.png" becomes "bg.9.png"
     * inside files/skin. When getFilesDir returns null, the result is just the separator plus that
     * name.
     */
    private static String buildSkinFilePath(Context context, String url) {
        String[] splitUrl = url.split("/");
        String fileName = splitUrl[splitUrl.length - 1];
        File fileDir = context.getFilesDir();
        String path;
        if (fileDir != null) {
            path = fileDir.getAbsolutePath() + "/skin";
            File file = new File(path);
            if (!file.exists() && file.mkdirs()) {
                return file.getAbsolutePath() + File.separator + fileName;
            }
        } else {
            path = "";
        }
        return path + File.separator + fileName;
    }

    public static void downloadSkinImages(Context context, FaqDetail faqDetail, List<FaqItem> iconList) {
        // A null list is replaced so detail entries can be appended; a caller's non-null list gets
        // them appended in place.
        if (iconList == null) {
            iconList = new ArrayList<>();
        }
        // 里面的字符串可能为空对象
        // faqDetail可能为空对象
        if (faqDetail != null) {
            if (!TextUtils.isEmpty(faqDetail.getUrl())) {
                // URLs are host-rewritten here and again in the loop below.
                iconList.add(new FaqItem(-1, UrlUtils.replaceHostDomain(faqDetail.getUrl())));
            }
            if (!TextUtils.isEmpty(faqDetail.getTitle())) {
                iconList.add(new FaqItem(-2, UrlUtils.replaceHostDomain(faqDetail.getTitle())));
            }
            if (!TextUtils.isEmpty(faqDetail.getBody())) {
                iconList.add(new FaqItem(-3, UrlUtils.replaceHostDomain(faqDetail.getBody())));
            }
        }
        if (!iconList.isEmpty()) {
            for (final FaqItem item : iconList) {
                final String url = UrlUtils.replaceHostDomain(item.getLabel());
                final String path = buildSkinFilePath(context, url);
                File file = new File(path);
                // An existing file is used as is, matched only by file name, and no download is
                // made.
                if (file.exists()) {
                    putPath(item.getCount(), path);
                } else {
                    // Only a successful download records the path; on failure the id stays
                    // unmapped.
                    HttpClient.getInstance().downloadFile(url, path, new StringCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            putPath(item.getCount(), path);
                        }
                    });
                }
            }
        }
    }

    public static void applyBackground(int id, final View view) {
        if (view == null) {
            return;
        }
        Context context = LocaleManager.getInstance().getAppContext();
        if (context == null) {
            return;
        }
        final String url = getPath(id);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The current background is kept so it can be restored if loading fails.
        final Drawable placeholder = view.getBackground();
        Picasso.get()
                .load(new File(url))
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        // Files ending in ".9.png" are rebuilt as nine-patch drawables so they
                        // stretch correctly; other images become plain bitmap backgrounds, set
                        // only on API 16 and above.
                        if (url.endsWith(".9.png")) {
                            NinePatchDrawable drawable = NinePatchChunk.createDrawable(view.getContext(), bitmap, "");
                            view.setBackgroundDrawable(drawable);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                            }
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable drawable) {
                        view.setBackground(placeholder);
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                    }
                });
    }

    /**
     * Handles only ImageViews; the view's current drawable stays as the placeholder while the file
     * loads.
     */
    public static void loadImageInto(int id, View view) {
        if (!(view instanceof ImageView)) {
            return;
        }
        Context context = LocaleManager.getInstance().getAppContext();
        if (context == null) {
            return;
        }
        final String url = getPath(id);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageView defaultView = (ImageView) view;
        RequestCreator creator = Picasso.get()
                .load(new File(url));
        creator.placeholder(defaultView.getDrawable());
        creator.into(defaultView);
    }
}
