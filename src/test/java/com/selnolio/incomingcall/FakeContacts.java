/*
 * A fake contacts provider for Robolectric tests. install registers it under the contacts
 * authority, so resolver queries and photo reads made by the app reach it. A query on the contacts
 * URI returns four people, and any other query is answered as a phone-number lookup keyed by the
 * first selection argument. Every file request opens the same image from the media folder.
 */
package com.selnolio.incomingcall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The phone's contacts: 张三 (1), alice (2, whose first number is empty), 李四 (3, no number), one
 * with no name (4), and a photo for each.
 */
public class FakeContacts extends ContentProvider {

    public static void install() {
        // Must run before the code under test queries contacts; until then that authority has no
        // provider in Robolectric.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            // MatrixCursor.addRow needs exactly one value per column, so the caller's projection
            // must have two columns, id then name.
            MatrixCursor people = new MatrixCursor(projection);
            people.addRow(new Object[] {1, "张三"});
            people.addRow(new Object[] {2, "alice"});
            people.addRow(new Object[] {3, "李四"});
            people.addRow(new Object[] {4, null});
            return people;
        }
        // Any URI other than the contacts list lands here; args must be non-null with the contact
        // id first.
        MatrixCursor phones = new MatrixCursor(projection);
        if (args[0].equals("1")) {
            phones.addRow(new Object[] {"(010) 1234-5678"});
        } else if (args[0].equals("2")) {
            // This digit-less number sits before the usable one, so a reader that ignores it must
            // go on to the second row.
            phones.addRow(new Object[] {" - "});
            phones.addRow(new Object[] {"+86 138 0000 0000"});
        }
        // Contacts 3 and 4 get an empty cursor.
        return phones;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The URI and the requested mode are ignored; every photo is the same file, opened
        // read-only.
        return ParcelFileDescriptor.open(new File(TestApp.MEDIA, "media/boss.jpg"), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // The write methods are no-ops because the tests only read contacts.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
