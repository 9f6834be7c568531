/*
 * Tests vCard export and import against ContactsTestProvider. Contacts are inserted through the
 * resolver, composed into files with Util.composerToVCard and imported with ImportVcardToContacts.
 * They are compared through contacts(), which flattens each raw contact to name, phone and email.
 * Files go under the external storage directory that Robolectric supplies, and the backup stubs of
 * VCardContactsMethods are checked for add, load, count and delete round trips.
 */
package com.zenlalio.android.backup.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.zenlalio.coolshare.fileexplorer.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VCardContactsTest {
    private Context context;
    private ContentResolver cr;
    private File dir;

    @Before
    public void setUp() {
        // The provider is registered before each test, so every test starts with a freshly
        // created, empty contacts store.
        ContactsTestProvider.register();
        context = RuntimeEnvironment.getApplication();
        cr = context.getContentResolver();
        dir = Environment.getExternalStorageDirectory();
        // The directory is made first so the vcf files below can be written into it.
        dir.mkdirs();
    }

    private long addContact(String name, String phone, String email) {
        // An empty insert is enough, because the provider's trigger gives the raw contact its own
        // contact.
        long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
        addData(id, StructuredName.CONTENT_ITEM_TYPE, name, null);
        addData(id, Phone.CONTENT_ITEM_TYPE, phone, Phone.TYPE_MOBILE);
        addData(id, Email.CONTENT_ITEM_TYPE, email, Email.TYPE_WORK);
        return id;
    }

    /**
     * data2 holds the phone or email type, and null for the name row.
     */
    private void addData(long rawId, String mimeType, String data1, Integer data2) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, mimeType);
        values.put("data1", data1);
        values.put("data2", data2);
        cr.insert(Data.CONTENT_URI, values);
    }

    /** "name|phone|email" of every raw contact, in id order. */
    private List<String> contacts() {
        List<String> rows = new ArrayList<String>();
        Cursor c = cr.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID}, null, null, "_id");
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (String mime : new String[] {StructuredName.CONTENT_ITEM_TYPE,
                    Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE}) {
                // One query runs per kind, and only the first matching row's data1 is used.
                Cursor d = cr.query(Data.CONTENT_URI, new String[] {"data1"},
                        "raw_contact_id=? AND mimetype=?", new String[] {c.getString(0), mime}, null);
                // A missing kind appends the text null, as in "Kei|+81-3-1234-5678|null" for a
                // card without an email.
                row.append(row.length() > 0 ? "|" : "").append(d.moveToFirst() ? d.getString(0) : null);
                d.close();
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    private File composeTwo() throws Exception {
        long ann = addContact("Ann Lee", "+86 139 0000 1111", "ann@example.com");
        long bo = addContact("王波", "10086", "bo@example.com");
        File file = new File(dir, "two.vcf");
        // Util.composerToVCard writes the cards of the listed raw contact ids to the given path.
        Util.composerToVCard(context, Arrays.asList(ann, bo), file.getPath());
        return file;
    }

    @Test
    public void twoContactsComposeToOneFileHoldingBothCards() throws Exception {
        String text = new String(Files.readAllBytes(composeTwo().toPath()), StandardCharsets.UTF_8);
        // Splitting with limit -1 keeps empty trailing parts, so n markers give n+1 parts: two
        // cards give 3, minus one is 2.
        assertEquals(2, text.split("BEGIN:VCARD", -1).length - 1);
        assertTrue(text, text.contains("FN:Ann Lee\r\n") && text.contains("TEL;CELL:+86 139 0000 1111")
                && text.contains("EMAIL;WORK:ann@example.com") && text.contains("TEL;CELL:10086"));
        // A non-ASCII name goes out quoted-printable in 2.1.
        assertTrue(text, text.contains("FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E7=8E=8B=E6=B3=A2"));
    }

    @Test
    public void importingTheFileInsertsTheContactsOnceOnly() throws Exception {
        File file = composeTwo();
        // The rows taken before deletion are the expected result of the import.
        List<String> before = contacts();
        // Removes every raw contact, and the provider's trigger also removes their data rows.
        cr.delete(RawContacts.CONTENT_URI, null, null);
        ImportVcardToContacts importer = new ImportVcardToContacts(cr);
        // Display names come back in card order, one per card.
        assertEquals(Arrays.asList("Ann Lee", "王波"),
                importer.importVcardFromFileBackDisplayName("file://" + file.getPath()));
        assertEquals(before, contacts());
        // Importing the same cards again adds no duplicates.
        assertTrue(importer.importVcardFromFile("file://" + file.getPath()));
        assertEquals(before, contacts());
    }

    @Test
    public void aVersion4CardImportsTheBareNumber() throws Exception {
        File file = new File(dir, "four.vcf");
        // A 4.0 card gives the number as a tel: URI value, and the expected row holds the number
        // without the tel: prefix.
        Files.write(file.toPath(), ("BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Kei\r\n"
                + "TEL;VALUE=uri;TYPE=cell:tel:+81-3-1234-5678\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        assertTrue(new ImportVcardToContacts(cr).importVcardFromFile("file://" + file.getPath()));
        assertEquals(Arrays.asList("Kei|+81-3-1234-5678|null"), contacts());
    }

    @Test
    public void aFileThatIsNotAVCardIsRefused() throws Exception {
        File file = new File(dir, "notes.vcf");
        Files.write(file.toPath(), "Shopping list\r\nmilk: 2\r\n".getBytes(StandardCharsets.UTF_8));
        ImportVcardToContacts importer = new ImportVcardToContacts(cr);
        // Both entry points must refuse the file: false from one, null from the other, and no rows
        // inserted.
        assertFalse(importer.importVcardFromFile("file://" + file.getPath()));
        assertNull(importer.importVcardFromFileBackDisplayName("file://" + file.getPath()));
        assertEquals(0, contacts().size());
    }

    @Test
    public void aSharedStreamThatCanBeReadOnlyOnceIsNotReportedImported() throws Exception {
        File file = new File(dir, "once.vcf");
        Files.write(file.toPath(), "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Ann\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8));
        Uri shared = Uri.parse("content://com.example.share/once.vcf");
        // The shadow resolver hands out this one FileInputStream, which yields nothing more once
        // it has been read to its end. The importer must then report failure and insert nothing.
        shadowOf(cr).registerInputStream(shared, new FileInputStream(file));
        assertFalse(new ImportVcardToContacts(cr).importVcardFromFile(shared.toString()));
        assertEquals(0, contacts().size());
    }

    @Test
    public void backupMethodsAddLoadCountAndDelete() throws Exception {
        // Each card goes in through add, which returns one key per card for load and delete.
        VCardContactsMethods.VCardContactStub stub = new VCardContactsMethods(context).getContactObj();
        String ann = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nFN:Ann Lee\r\n"
                + "TEL;TYPE=WORK,CELL:555-0101\r\nEMAIL;TYPE=HOME:ann@example.com\r\nEND:VCARD\r\n";
        String bo = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bo\r\nTEL;TYPE=HOME:555-0202\r\nEND:VCARD\r\n";
        List<String> keys = stub.add(Arrays.asList(ann, bo));
        assertEquals(2, keys.size());
        assertEquals(2, stub.getAllCount());
        // TYPE=WORK,CELL and TYPE=HOME both land as phone rows, and the second card has no email.
        assertEquals(Arrays.asList("Ann Lee|555-0101|ann@example.com", "Bo|555-0202|null"), contacts());

        // Loaded cards are written with types as bare parameters, so TYPE=WORK,CELL reads back as
        // TEL;WORK;CELL.
        List<String> cards = stub.load(keys.toArray(new String[0]));
        assertEquals(2, cards.size());
        assertTrue(cards.get(0), cards.get(0).contains("N:Lee;Ann;;;\r\n")
                && cards.get(0).contains("TEL;WORK;CELL:555-0101") && cards.get(0).contains("EMAIL;HOME:ann@example.com"));

        stub.delete(keys);
        assertEquals(0, stub.getAllCount());

        VCardContactsMethods.VCardContactGroupStub groups = new VCardContactsMethods(context).getContactGroupObj();
        // A group travels as a 2.1 card with an X_GROUPINFO line and no trailing line break.
        String family = "BEGIN:VCARD\r\nVERSION:2.1\r\nX_GROUPINFO;CHARSET=UTF-8:Family;1;;;;;\r\nEND:VCARD";
        List<String> groupKeys = groups.add(Arrays.asList(family));
        assertEquals(1, groups.getAllCount());
        // Loading by the returned key must give back the very same string.
        assertEquals(Arrays.asList(family), groups.load(groupKeys.toArray(new String[0])));
    }
}
