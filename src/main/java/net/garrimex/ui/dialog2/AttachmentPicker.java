/*
 * Lets the user pick an image or video, checks it, and hands the result to a listener. launch
 * starts the system picker with request code 1, and the host fragment forwards the result to
 * onActivityResult. That method passes the Uri to processSelectedUri, which checks that the Uri is
 * present and readable and builds an AttachmentInfo from the content resolver's metadata. It then
 * applies the size limit and calls the listener with onAttachmentReady or onAttachmentError.
 * getInstance returns one lazily created instance, so its callers share the listener and bundle.
 */
package net.garrimex.ui.dialog2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.UUID;

import net.garrimex.api.AppConfig;
import net.garrimex.settings.LocaleManager;
import net.garrimex.util.FileUtils;

public class AttachmentPicker {

    /**
     * Held weakly, so the picker does not keep the listener alive; once the listener is collected,
     * results are dropped without notice.
     */
    private WeakReference<Listener> listener;

    /**
     * Passed as is to onAttachmentReady with each accepted attachment.
     */
    private Bundle bundle;

    /**
     * Receives the outcome of a pick; the error codes are listed in processSelectedUri, and size
     * carries the limit for -3 and null otherwise.
     */
    public interface Listener {
        void onAttachmentReady(AttachmentInfo attachment, Bundle bundle);

        void onAttachmentError(int code, Long size);
    }

    /**
     * Reads the display name and size from the first row of a content resolver query, and the MIME
     * type from getType. A missing name becomes a random UUID string, and a size column that is
     * null or not a number leaves size null. If the query returns null or no rows, name, size and
     * MIME type all stay null, so the attachment gets type 1.
     */
    private AttachmentInfo buildAttachment(Uri uri) {
        Context appContext = LocaleManager.getInstance().getAppContext();
        ContentResolver contentResolver = appContext.getContentResolver();
        String mediaName = null;
        String mimeType = null;
        Long fileSize = null;

        Cursor cursor = contentResolver.query(uri, null, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                mediaName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                mimeType = contentResolver.getType(uri);

                if (TextUtils.isEmpty(mediaName)) {
                    mediaName = UUID.randomUUID().toString();
                }

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (!cursor.isNull(sizeIndex)) {
                    String size = cursor.getString(sizeIndex);
                    if (size != null) {
                        try {
                            // Example: a SIZE of "1048576" parses to 1048576L; a value that is not
                            // a number is printed and size stays null.
                            fileSize = Long.valueOf(size);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } finally {
            // Closed in finally, so the cursor is released even when reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        AttachmentInfo attachmentInfo = new AttachmentInfo(uri, mediaName, fileSize);
        // 2 marks a video, 1 anything else
        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/")) {
            attachmentInfo.type = 2;
        } else {
            attachmentInfo.type = 1;
        }

        return attachmentInfo;
    }

    public void setListener(Listener listener) {
        // Each call replaces the previous listener, so only the latest one is notified.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Opens the system picker for an image or a video. Its result comes back to the fragment with
     * request code 1, the code onActivityResult accepts.
     */
    public void launch(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * Holder idiom: the instance is created on the first call, and class initialization ensures it
     * is created once even across threads.
     */
    public static AttachmentPicker getInstance() {
        return AttachmentPicker.InstanceHolder.INSTANCE;
    }

    private void processSelectedUri(Uri uri) {
        // Error codes: -5 no uri, -1 file not readable, -3 file too large
        boolean isUriSpecified = isValidUri(uri);
        if (!isUriSpecified) {
            notifyError(-5, null);
            return;
        }

        // Readability is checked before any metadata query, so an unreadable Uri reports -1
        // without opening a cursor.
        boolean isUriExists = FileUtils.fileExistsAndReadable(uri, LocaleManager.getInstance().getAppContext());
        if (isUriExists) {
            AttachmentInfo attachmentInfo = buildAttachment(uri);
            Long attachmentSize = attachmentInfo.size;
            // The limit is the larger of AppConfig.uploadSizeLimit and 26214400, so a configured
            // 10000000 still gives 26214400; it is compared against the byte count from
            // OpenableColumns.SIZE.
            long fileSizeLimit = Math.max(AppConfig.uploadSizeLimit, 26214400L);
            // Videos and other files follow the same rule: a known size above the limit fails with
            // -3 and reports the limit, and an unknown size is accepted.
            if (attachmentInfo.type == 2 && (attachmentSize != null && attachmentSize > fileSizeLimit)) {
                notifyError(-3, fileSizeLimit);
            } else if (attachmentInfo.type == 1 && (attachmentSize != null && attachmentSize > fileSizeLimit)) {
                notifyError(-3, fileSizeLimit);
            } else {
                notifyAttachment(attachmentInfo, bundle);
            }

        } else {
            notifyError(-1, null);
        }
    }

    private void notifyError(int error, Long maxSize) {
        // Nothing is sent once the listener has been garbage collected.
        Listener listener = AttachmentPicker.this.listener.get();
        if (listener != null) {
            listener.onAttachmentError(error, maxSize);
        }
    }

    private void notifyAttachment(AttachmentInfo attachmentInfo, Bundle bundle) {
        Listener listener = AttachmentPicker.this.listener.get();
        if (listener != null) {
            listener.onAttachmentReady(attachmentInfo, bundle);
        }
    }

    public void onActivityResult(int requestCode, Intent data) {
        Uri uri = data.getData();
        // Only request code 1, the one launch uses, is processed; other codes are ignored.
        if (requestCode == 1) {
            processSelectedUri(uri);
        }
    }

    private boolean isValidUri(Uri uri) {
        // Only null counts as invalid; any non-null Uri goes on to the readability check.
        return uri != null;
    }

    private static final class InstanceHolder {
        static final AttachmentPicker INSTANCE = new AttachmentPicker();
    }

}
