/*
 * Drives a vinnie VObjectReader over the stream and buffers each card's properties in CardListener
 * until its END, then replays the card to every interpreter. Errors found inside the listener
 * callbacks travel out as the unchecked ParseError, and parse rethrows the VCardException they
 * carry, so callers see only VCardException or IOException. Interpreters get onVCardStarted before
 * reading, and onVCardEnded only when the whole stream was read without error. The subclasses
 * change only the version a card must name.
 */
package com.zenlalio.android.backup.vcard;

import com.github.mangstadt.vinnie.VObjectProperty;
import com.github.mangstadt.vinnie.io.Context;
import com.github.mangstadt.vinnie.io.SyntaxRules;
import com.github.mangstadt.vinnie.io.VObjectDataListener;
import com.github.mangstadt.vinnie.io.VObjectReader;
import com.github.mangstadt.vinnie.io.Warning;
import com.zenlalio.android.backup.vcard.exception.VCardException;
import com.zenlalio.android.backup.vcard.exception.VCardInvalidLineException;
import com.zenlalio.android.backup.vcard.exception.VCardNestedException;
import com.zenlalio.android.backup.vcard.exception.VCardVersionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads vCard 2.1 text (UTF-8; quoted-printable values are decoded in their CHARSET) and hands
 * each card to the interpreters. A card is handed over only once it is read to its END, so a card
 * of another version (VCardVersionException) reaches no interpreter. A nested card throws
 * VCardNestedException; a line that is not a property, or text outside BEGIN:VCARD ... END:VCARD,
 * throws VCardException. A card without VERSION is taken by every parser.
 */
public class VCardParser_V21 {
    private final List<VCardInterpreter> mInterpreterList = new ArrayList<VCardInterpreter>();

    public void addInterpreter(VCardInterpreter interpreter) {
        mInterpreterList.add(interpreter);
    }

    String getVersionString() {
        return "2.1";
    }

    public void parse(InputStream is) throws IOException, VCardException {
        PushbackReader reader = new PushbackReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        // The reader below takes a stream that opens with a blank line for an empty one.
        int c;
        while ((c = reader.read()) != -1 && Character.isWhitespace(c)) {
        }
        // The loop has already consumed the first non-blank character, so it is put back; at end
        // of stream there is nothing to put back.
        if (c != -1) {
            reader.unread(c);
        }
        VObjectReader vObjectReader = new VObjectReader(reader, SyntaxRules.vcard());
        // Quoted-printable values without a CHARSET parameter are decoded as UTF-8.
        vObjectReader.setDefaultQuotedPrintableCharset(StandardCharsets.UTF_8);
        CardListener listener = new CardListener();
        for (VCardInterpreter interpreter : mInterpreterList) {
            interpreter.onVCardStarted();
        }
        try {
            vObjectReader.parse(listener);
        } catch (ParseError e) {
            // Unwraps the error thrown in a callback, since the listener methods cannot throw the
            // checked VCardException themselves.
            throw e.error;
        }
        // A card still open at end of stream means its END line never came; its properties reach
        // no interpreter.
        if (listener.mCard != null) {
            throw new VCardException("END:VCARD did not come");
        }
        for (VCardInterpreter interpreter : mInterpreterList) {
            interpreter.onVCardEnded();
        }
    }

    /**
     * Unchecked carrier for a VCardException, used only between CardListener and parse.
     */
    private static class ParseError extends RuntimeException {
        final VCardException error;

        ParseError(VCardException error) {
            this.error = error;
        }
    }

    private class CardListener implements VObjectDataListener {
        /**
         * Properties of the card being read, or null between cards; being non-null is what marks
         * the listener as inside a card.
         */
        List<VCardProperty> mCard;
        /**
         * Reset at each BEGIN, so a card without VERSION is not judged by the previous card's
         * version.
         */
        String mVersion;

        @Override
        public void onComponentBegin(String name, Context context) {
            if (mCard != null) {
                throw new ParseError(new VCardNestedException("Nested " + name + " is not supported"));
            }
            if (!"VCARD".equals(name)) {
                throw new ParseError(new VCardException("BEGIN:VCARD expected, got BEGIN:" + name));
            }
            mCard = new ArrayList<VCardProperty>();
            mVersion = null;
        }

        @Override
        public void onComponentEnd(String name, Context context) {
            // Taken and cleared first, so the next BEGIN finds no open card.
            List<VCardProperty> card = mCard;
            mCard = null;
            // The match is on the exact string: the 3.0 parser rejects both "2.1" and "3", while a
            // card with no VERSION passes.
            if (mVersion != null && !mVersion.equals(getVersionString())) {
                throw new ParseError(new VCardVersionException("Incompatible version: " + mVersion
                        + " != " + getVersionString()));
            }
            // Each interpreter gets the whole card before the next one starts, in the order the
            // interpreters were added.
            for (VCardInterpreter interpreter : mInterpreterList) {
                interpreter.onEntryStarted();
                for (VCardProperty property : card) {
                    interpreter.onPropertyCreated(property);
                }
                interpreter.onEntryEnded();
            }
        }

        @Override
        public void onProperty(VObjectProperty property, Context context) {
            if (mCard == null) {
                throw new ParseError(new VCardException("Line " + context.getLineNumber()
                        + " is outside of a vCard"));
            }
            // VERSION is kept out of the property list, so interpreters never see it.
            if ("VERSION".equalsIgnoreCase(property.getName())) {
                mVersion = property.getValue().trim();
            } else {
                mCard.add(new VCardProperty(property));
            }
        }

        @Override
        public void onVersion(String value, Context context) {
            // The reader may report a VERSION line here rather than through onProperty; both paths
            // set the same field.
            mVersion = value.trim();
        }

        @Override
        public void onWarning(Warning warning, VObjectProperty property, Exception thrown,
                Context context) {
            // Structural faults stop the parse; every other warning is ignored and reading goes
            // on.
            switch (warning) {
                case MALFORMED_LINE:
                case EMPTY_BEGIN:
                case EMPTY_END:
                case UNMATCHED_END:
                    throw new ParseError(new VCardInvalidLineException(warning.getMessage()
                            + " (line " + context.getLineNumber() + ")"));
                default:
                    // An unknown VERSION comes on as a property; an unknown charset or a broken
                    // quoted-printable value is kept as it was read.
            }
        }
    }
}
