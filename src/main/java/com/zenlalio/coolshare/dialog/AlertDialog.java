/*
 * Extends the platform alert dialog with a builder that collects title, icon, message, a custom
 * view or a list adapter, and two buttons, then applies only what was set in create. A list is
 * built as a ListView set as the dialog's view and kept so getListView returns it. Row taps run
 * the caller's listener with the row position and close the dialog except in single-choice mode.
 */
package com.zenlalio.coolshare.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The app's alert dialog: a title, an icon, then a message, a custom view or a list, and up to two
 * buttons. A tap on a list row calls the row listener and, unless the list is single choice,
 * closes the dialog; a button closes it after its listener.
 */
public class AlertDialog extends android.app.AlertDialog {
    /**
     * The list create built, or null when the dialog has no builder list.
     */
    private ListView mListView;

    protected AlertDialog(Context context) {
        super(context);
    }

    @Override
    public ListView getListView() {
        // Without a builder list this falls back to the platform's own list.
        return mListView != null ? mListView : super.getListView();
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private Drawable mIcon;
        private View mView;
        private ListAdapter mAdapter;
        private DialogInterface.OnClickListener mOnItemClickListener;
        private boolean mSingleChoice;
        /**
         * -1 means no row starts checked.
         */
        private int mCheckedItem = -1;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            mAdapter = adapter;
            mOnItemClickListener = listener;
            // Clears single choice but leaves mCheckedItem, which create reads only in
            // single-choice mode.
            mSingleChoice = false;
            return this;
        }

        /**
         * Replaces any adapter and listener given by setAdapter, and the other way round: the last
         * call wins.
         */
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                DialogInterface.OnClickListener listener) {
            mAdapter = adapter;
            mOnItemClickListener = listener;
            mSingleChoice = true;
            mCheckedItem = checkedItem;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // Resolves the string resource with getText, keeping any styling it has.
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            // Final so the row listener below can pass and dismiss this very dialog.
            final AlertDialog dialog = new AlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mIcon != null) {
                dialog.setIcon(mIcon);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            // A list takes the place of a custom view: when both are set, the view is ignored.
            if (mAdapter != null) {
                ListView list = new ListView(mContext);
                list.setAdapter(mAdapter);
                if (mSingleChoice) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    if (mCheckedItem >= 0) {
                        list.setItemChecked(mCheckedItem, true);
                        // Also scrolls so the checked row is in view.
                        list.setSelection(mCheckedItem);
                    }
                }
                // Copied into finals so later calls on this builder do not change what this
                // dialog's rows do.
                final DialogInterface.OnClickListener listener = mOnItemClickListener;
                final boolean singleChoice = mSingleChoice;
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listener != null) {
                            // The which argument is the tapped row's position.
                            listener.onClick(dialog, position);
                        }
                        if (!singleChoice) {
                            // A single-choice tap only moves the check; the dialog stays open for
                            // a button.
                            dialog.dismiss();
                        }
                    }
                });
                // Kept so getListView returns this list instead of the platform's.
                dialog.mListView = list;
                dialog.setView(list);
            } else if (mView != null) {
                dialog.setView(mView);
            }
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            return dialog;
        }

        /**
         * Builds with create, shows it, and returns the shown dialog.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
