/*
 * Keeps the file tab's current mode and the list of checked FileInfo objects. The mode starts as
 * View, and nothing here changes it. onCheckItem copies an item's Selected flag into the list, and
 * isFileSelected searches that list by path. A caller must flip Selected before calling
 * onCheckItem, or the list and the flags drift apart.
 */
package com.zenlalio.coolshare.fileexplorer;

import android.view.View;

import java.util.ArrayList;

/**
 * Holds the mode and the checked items of the file tab. The other tabs' hubs use its Mode.
 */
public class FileViewInteractionHub {

    /**
     * Pick hides the checkboxes; View shows them.
     */
    public enum Mode {
        View, Pick
    }

    private Mode mCurrentMode = Mode.View;

    /**
     * Nothing stops duplicates: a second onCheckItem with Selected still true adds the item again,
     * and remove takes out one occurrence matched by equals, while isFileSelected matches by
     * filePath.
     */
    private ArrayList<FileInfo> mCheckedFileNameList = new ArrayList<FileInfo>();

    public Mode getMode() {
        return mCurrentMode;
    }

    /**
     * The file tab has no move or copy operation, so it is never in move state.
     */
    public boolean isMoveState() {
        return false;
    }

    public boolean isFileSelected(String filePath) {
        // A linear scan comparing paths, so each lookup costs one comparison per checked item.
        for (FileInfo f : mCheckedFileNameList) {
            if (f.filePath.equals(filePath)) {
                return true;
            }
        }
        return false;
    }

    public boolean canShowCheckBox() {
        return mCurrentMode != Mode.Pick;
    }

    /**
     * Called after the item's Selected flag was flipped; true means the change is taken.
     */
    public boolean onCheckItem(FileInfo f, View v) {
        if (f.Selected) {
            mCheckedFileNameList.add(f);
        } else {
            mCheckedFileNameList.remove(f);
        }
        return true;
    }
}
