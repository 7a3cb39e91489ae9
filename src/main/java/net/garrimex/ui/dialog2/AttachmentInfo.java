/*
 * Holds a picked file's Uri, its size when known (else null), and a type code filled in
 * afterwards.
 */
package net.garrimex.ui.dialog2;

import android.net.Uri;

public class AttachmentInfo {

    public final Long size;
    public Uri uri;
    public int type;

    public AttachmentInfo(Uri uri, String name, Long size) {
        this.uri = uri;
        this.size = size;
    }
}
