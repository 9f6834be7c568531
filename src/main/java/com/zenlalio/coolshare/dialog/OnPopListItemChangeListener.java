package com.zenlalio.coolshare.dialog;

/**
 * Notified when the selected item of a popup list changes.
 */
public interface OnPopListItemChangeListener {

    /**
     * Invoked when the selected item changes.
     *
     * @param position Index of selected item.
     */
    void onItemChanged(int position);
}
