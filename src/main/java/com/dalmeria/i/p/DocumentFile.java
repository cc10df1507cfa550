/*
 * Holds one document URI and a context, and runs every operation through the context's content
 * resolver. fromTreeUri turns a granted tree URI into the URI of its root document. findFile and
 * createFile return wrappers for children, which can be searched and extended the same way.
 * Lookups and creation report failure as null or false instead of throwing.
 */
package com.dalmeria.i.p;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * A document in a tree that the user granted through the folder picker, read and written with
 * DocumentsContract through the ContentResolver.
 */
public class DocumentFile {

    private final Context mContext;
    private final Uri mUri;

    private DocumentFile(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        // getTreeDocumentId gives the id of the picked folder itself, so the wrapper points at
        // that folder and later child lookups go through its tree.
        return new DocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)));
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * The child with this display name, or null.
     */
    public DocumentFile findFile(String displayName) {
        // Lists the children with a query that asks only for the id and display name, read below
        // as columns 0 and 1.
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(mUri, DocumentsContract.getDocumentId(mUri));
        String[] projection = {DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME};
        try (Cursor cursor = mContext.getContentResolver().query(childrenUri, projection, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // The name must match exactly, case included, and the first matching child wins if
                // several share the name.
                if (displayName.equals(cursor.getString(1))) {
                    return new DocumentFile(mContext, DocumentsContract.buildDocumentUriUsingTree(mUri, cursor.getString(0)));
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public DocumentFile createDirectory(String displayName) {
        return createFile(DocumentsContract.Document.MIME_TYPE_DIR, displayName);
    }

    /**
     * The new child, or null when the provider refused it.
     */
    public DocumentFile createFile(String mimeType, String displayName) {
        try {
            Uri uri = DocumentsContract.createDocument(mContext.getContentResolver(), mUri, mimeType, displayName);
            return uri == null ? null : new DocumentFile(mContext, uri);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean exists() {
        String[] projection = {DocumentsContract.Document.COLUMN_DOCUMENT_ID};
        try (Cursor cursor = mContext.getContentResolver().query(mUri, projection, null, null)) {
            // The document counts as present when the query on its URI returns at least one row; a
            // null cursor or an exception counts as absent.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
