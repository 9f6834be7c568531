/*
 * Imports contacts from a vCard file into the device's contacts under one fixed local account,
 * opening the file through the content resolver from a URI string. Each public entry point first
 * runs a check pass that parses the file with an interpreter ignoring every event. Only if that
 * pass succeeds is the file parsed again, this time with an entry constructor whose committer
 * writes the contacts. The shared reader tries the vCard 2.1 parser, then 3.0, then 4.0, reopening
 * the stream before each retry. One entry point reports a boolean result; the other returns the
 * display names the committer recorded.
 */
package com.zenlalio.android.backup.vcard;

import android.accounts.Account;
import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import com.zenlalio.android.backup.vcard.exception.VCardException;
import com.zenlalio.android.backup.vcard.exception.VCardNestedException;
import com.zenlalio.android.backup.vcard.exception.VCardNotSupportedException;
import com.zenlalio.android.backup.vcard.exception.VCardVersionException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImportVcardToContacts {
    private static final String TAG = "importVcardToContacts";
    private static final String ACCOUNT_TYPE_PHONE = "com.coolpad.contacts";
    private static final String ACCOUNT_NAME_PHONE = "local-contacts";
    /**
     * Every entry built by either import path is attached to this account, made from the type and
     * name strings above.
     */
    private static final Account PHONE_ACCOUNT = new Account(ACCOUNT_NAME_PHONE,
            ACCOUNT_TYPE_PHONE);
    private ContentResolver mContentResolver;
    /**
     * Copied into each new committer when an import starts, so a change takes effect from the next
     * import, not one already running.
     */
    private boolean mAllowDuplicate = false;
    /**
     * These parser fields are replaced on each read attempt, so afterwards they hold only the
     * parsers created during the latest read.
     */
    private VCardParser_V30 mVCardParser30;
    private VCardParser_V21 mVCardParser21;
    private VCardParser_V40 mVCardParser40;

    public ImportVcardToContacts(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }
    
    
    public boolean isAllowDuplicate() {
        return mAllowDuplicate;
    }


    public void setAllowDuplicate(boolean allowDuplicate) {
        this.mAllowDuplicate = allowDuplicate;
    }


     /**
     * import a vcard file to accounts
     * 
     * @param filename vcard file name
     * @return true:success,false:failed
     */
    public boolean importVcardFromFile(String filename) {
        // Stays false when filename is null, so a null name returns false without touching the
        // resolver.
        boolean success = false;
        try {
            if (null != filename) {
                VCardEntryCounter counter = new VCardEntryCounter();
                VCardSourceDetector detector = new VCardSourceDetector();
                VCardInterpreter noOpInterpreter = new VCardInterpreter() {
                    @Override
                    public void onVCardStarted() {
                    }

                    @Override
                    public void onVCardEnded() {
                    }

                    @Override
                    public void onPropertyCreated(VCardProperty property) {
                    }

                    @Override
                    public void onEntryStarted() {
                    }

                    @Override
                    public void onEntryEnded() {
                    }

                };
                // The check pass asks for nested-entry errors to be rethrown rather than folded
                // into a false result, so the catch below can run a second pass.
                try {
                    success = readOneVCardFile(filename, "ISO-8859-1", noOpInterpreter, null,
                            true, null);
                } catch ( VCardNestedException e) {
                    e.printStackTrace();
                    try {
                        // Second pass with the nested flag false, so nested-entry errors become a
                        // false result instead of an exception.
                        success = readOneVCardFile(filename, "ISO-8859-1", counter, detector, false,
                                null);
                    } catch ( VCardNestedException e1) {
                        // Never reach here
                        e.printStackTrace();
                        success = false;
                    }
                }
                if (success) {
                    String charset = detector.getEstimatedCharset();
                    // The real import runs only after a successful check pass, and its result is
                    // the one returned.
                    success = doActuallyReadOneVCard(filename, null, charset, detector);
                }
            }
        } catch (Exception e) {
            // Any other exception from either pass, runtime ones included, ends as false.
            e.printStackTrace();
            success = false;
        }
        return success;
    }

   

    /**
     * Returns true when one of the three parsers reads the whole stream. I/O failures, unsupported
     * or invalid vCards and a version that none of the three accepts all end as false. A
     * nested-entry error is rethrown only when throwNestedException is true.
     */
    private boolean readOneVCardFile(final String filename, final String charset,
            VCardInterpreter builder, VCardSourceDetector detector,
            final boolean throwNestedException, final List<String> errorFileNameList)
            throws VCardNestedException {
        boolean success = true;
        FileInputStream inputStream = null;
        try {
            // The filename is parsed as a URI and opened by the resolver; a file that cannot be
            // opened surfaces as an IOException, caught below as false.
            inputStream = (FileInputStream) mContentResolver.openInputStream(Uri.parse(filename));
            mVCardParser21 = new VCardParser_V21();
            mVCardParser21.addInterpreter(builder);
            try {
                // A version exception means the data is not 2.1, so the stream is closed and
                // reopened, letting the next parser start from the first byte.
                mVCardParser21.parse(inputStream);
            } catch ( VCardVersionException e1) {
                e1.printStackTrace();
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                    return false;
                }
                inputStream = (FileInputStream) mContentResolver.openInputStream(Uri.parse(filename));
                try {
                    mVCardParser30 = new VCardParser_V30();
                    mVCardParser30.addInterpreter(builder);
                    mVCardParser30.parse(inputStream);
                } catch ( VCardVersionException e) {
                    e.printStackTrace();
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        return false;
                    }

                    // Same close-and-reopen step before the 4.0 attempt, since the 3.0 parse may
                    // have consumed part of the stream.
                    inputStream = (FileInputStream) mContentResolver.openInputStream(Uri.parse(filename));
                    try {
                        mVCardParser40 = new VCardParser_V40();
                        mVCardParser40.addInterpreter(builder);
                        mVCardParser40.parse(inputStream);
                    } catch ( VCardVersionException e2) {
                        e2.printStackTrace();
                        // Reached only when the 2.1, 3.0 and 4.0 parsers have all rejected the
                        // version; the outer VCardException catch turns this into false.
                        throw new VCardException("vCard with unspported version.");
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "IOException was emitted: " + e.getMessage());
            
            success = false;
        } catch (VCardNotSupportedException e1) {
            e1.printStackTrace();
            // Nested errors pass up only on request; every other unsupported case, and a nested
            // one when the flag is false, ends as false.
            if (e1 instanceof VCardNestedException && throwNestedException) {
                throw (VCardNestedException) e1;
            } else {
                
                success = false;
            }
        } catch (VCardException e2) {
            e2.printStackTrace();
            
            success = false;
        } finally {
            // Closes whichever stream the last attempt opened, on every path; if closing fails,
            // the method returns false.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return success;
    }

    /**
     * Builds the constructor-to-committer chain and runs the shared reader with nested errors
     * folded into false. It finishes the commit only after a successful parse and returns false
     * only when the read fails.
     */
    private boolean doActuallyReadOneVCard(final String filename, Account account,
            final String charset, VCardSourceDetector detector) {

        String charsetLocal = charset;
        final int vcardType = VCardConfig.getVCardTypeFromString("default");
        boolean success = true;
        final VCardEntryConstructor builder;
        // Both branches build the same constructor; the null branch also substitutes ISO-8859-1 as
        // the charset handed to the reader.
        if (charsetLocal != null) {
            builder = new VCardEntryConstructor(vcardType, PHONE_ACCOUNT);
        } else {
            charsetLocal = "ISO-8859-1";
            builder = new VCardEntryConstructor(vcardType, PHONE_ACCOUNT);
        }
        final VCardEntryCommitter entryCommitter = new VCardEntryCommitter(mContentResolver);
        entryCommitter.setAllowDuplicate(mAllowDuplicate);
        // Entries the constructor assembles during parsing are handed to this committer, which
        // writes them through the resolver.
        builder.addEntryHandler(entryCommitter);
        try {
            success = readOneVCardFile(filename, charsetLocal, builder, detector, false, null);
            if (!success) {                
                return false;
            }
            // Called once after the whole file has parsed, so commit-end never runs after a failed
            // read.
            entryCommitter.onAllEntrysCommitEnd();
        } catch ( VCardNestedException e) {
            e.printStackTrace();
            // The reader was called with the nested flag false, so it reports nested errors as
            // false rather than throwing.
            Log.e(TAG, "Never reach here.");
        }
        
        // The method reaches here after a committed read and also after the nested-exception
        // catch.
        return true;
    }

    /**
     * <pre>
     * 异常返回null
      无异常返回一个list 可能为空
     * </pre>
     */
    public List<String> importVcardFromFileBackDisplayName(String filename) {
        // Starts empty, so a null filename returns an empty list rather than null; null is kept
        // for failures.
        List<String> itemlist = new ArrayList<String>();
        boolean success;
        try {
            if (null != filename) {
                VCardEntryCounter counter = new VCardEntryCounter();
                VCardSourceDetector detector = new VCardSourceDetector();
                VCardInterpreter noOpInterpreter = new VCardInterpreter() {
                    @Override
                    public void onVCardStarted() {
                    }

                    @Override
                    public void onVCardEnded() {
                    }

                    @Override
                    public void onPropertyCreated(VCardProperty property) {
                    }

                    @Override
                    public void onEntryStarted() {
                    }

                    @Override
                    public void onEntryEnded() {
                    }

                };
                try {
                    // Same check pass and fallback as the boolean import; here a failed check
                    // returns null instead of false.
                    success = readOneVCardFile(filename, "ISO-8859-1", noOpInterpreter, null,
                            true, null);
                } catch ( VCardNestedException e) {
                    e.printStackTrace();
                    try {
                        success = readOneVCardFile(filename, "ISO-8859-1", counter, detector, false,
                                null);
                    } catch ( VCardNestedException e1) {
                        // Never reach here
                        e.printStackTrace();
                        success = false;
                    }
                }
                if (success) {
                    String charset = detector.getEstimatedCharset();
                    // The result is either the collected names or null when the real parse fails,
                    // and it is passed straight to the caller.
                    itemlist = doActuallyReadOneVCardBackDisplayName(filename, null, charset,
                            detector);
                }else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during either pass returns null, so callers can tell failure apart
            // from a file with no names.
            return null;
        }
        return itemlist;
    }

    /**
     * Runs the same constructor-and-committer import as the boolean path but returns the display
     * names the committer recorded, or null when parsing fails. A file that parses with no
     * recorded names gives an empty list.
     */
    private List<String> doActuallyReadOneVCardBackDisplayName(final String filename,
            Account account, final String charset, VCardSourceDetector detector) {
        List<String> displayNames = new ArrayList<String>();
        String charsetLocal = charset;
        final int vcardType = VCardConfig.getVCardTypeFromString("default");
        boolean success = true;
        final VCardEntryConstructor builder;
        if (charsetLocal != null) {
            builder = new VCardEntryConstructor(vcardType, PHONE_ACCOUNT);
        } else {
            // A null estimate falls back to ISO-8859-1 for the reader, matching the boolean
            // import.
            charsetLocal = "ISO-8859-1";
            builder = new VCardEntryConstructor(vcardType, PHONE_ACCOUNT);
        }
        final VCardEntryCommitter entryCommitter = new VCardEntryCommitter(mContentResolver);
        entryCommitter.setAllowDuplicate(mAllowDuplicate);
        builder.addEntryHandler(entryCommitter);
        try {
            success = readOneVCardFile(filename, charsetLocal, builder, detector, false, null);
            if (success) {

                entryCommitter.onAllEntrysCommitEnd();
                // Names are copied into a separate list, skipping nulls, before clearRawitem
                // empties the committer's record. Because of this copy, the returned list is
                // unaffected by the clear.
                List<String> committedNames = entryCommitter.getRawDisplayName();
                if (null != committedNames && committedNames.size() > 0) {
                    for (String v : committedNames) {
                        if (null != v)
                            displayNames.add(v);
                    }
                }
                entryCommitter.clearRawitem();
                return displayNames;
            } else {
                // A failed parse returns null without finishing the commit, matching the caller's
                // null-on-error rule.
                return null;
            }
        } catch ( VCardNestedException e) {
            e.printStackTrace();
            Log.e(TAG, "Never reach here.");
            // Returns the list as it stands, still empty because no names were added before the
            // reader threw.
            return displayNames;
        }
    }

}
