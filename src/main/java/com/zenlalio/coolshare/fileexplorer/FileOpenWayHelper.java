/*
 * Chooses the label and the open action for a piece of content by its type. A static table maps
 * each content type to a string resource used as the button or text label. The Button overload
 * sets that label and, on click, starts an ACTION_VIEW intent whose MIME type follows the type,
 * while a folder instead starts a shortcut-creation intent aimed at a named file browser activity.
 * The HistoryRecord overload only sets a label and stores the record as the view's tag.
 */
package com.zenlalio.coolshare.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.historyrecord.HistoryRecord;

import java.util.HashMap;

/**
 * The way on how to open a file.
 */
public class FileOpenWayHelper {

    private static final String LOG_TAG = "FileOpenWayHelper";

    /**
     * Music and videos share one label, documents and folders another; a type missing from the
     * table gives null, which fails with NullPointerException when unboxed for setText.
     */
    private static HashMap<Integer, Integer> fileTypeToOpenWay = new HashMap<Integer, Integer>();

    static {
        fileTypeToOpenWay.put(SelectedContent.TYPE_MUSIC, R.string.broadcast);
        fileTypeToOpenWay.put(SelectedContent.TYPE_PICTURES, R.string.browse);
        fileTypeToOpenWay.put(SelectedContent.TYPE_VIDEOS, R.string.broadcast);
        fileTypeToOpenWay.put(SelectedContent.TYPE_APPLICATIONS, R.string.install);
        fileTypeToOpenWay.put(SelectedContent.TYPE_DOCUMENTS, R.string.open);
        fileTypeToOpenWay.put(SelectedContent.TYPE_FOLDER, R.string.open);
        fileTypeToOpenWay.put(SelectedContent.TYPE_CONTACTS, R.string.introduce);
    }

    /**
     * Nothing happens when btn is null; the listener reads selectedContent when clicked, so
     * changes made to it after this call are what the click uses.
     */
    public static void setOPenWay(final SelectedContent selectedContent, Button btn, final Activity mActivity) {

        if (btn != null) {
            btn.setText(fileTypeToOpenWay.get(Integer.valueOf(selectedContent.contentType)));
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri fileUri = Uri.parse(selectedContent.contentUri);
                    // Documents take the MIME type of their extension, or any type when it is
                    // unknown.
                    switch (selectedContent.contentType) {
                        case SelectedContent.TYPE_MUSIC:
                            intent.setDataAndType(fileUri, "audio/*");
                            break;
                        case SelectedContent.TYPE_CONTACTS:
                            intent.setDataAndType(fileUri, "text/x-vcard");
                            break;
                        case SelectedContent.TYPE_APPLICATIONS:
                            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                            break;
                        case SelectedContent.TYPE_PICTURES:
                            intent.setDataAndType(fileUri, "image/*");
                            break;
                        case SelectedContent.TYPE_VIDEOS:
                            // Videos always get video/mp4, whatever their extension.
                            intent.setDataAndType(fileUri, "video/mp4");
                            break;
                        case SelectedContent.TYPE_DOCUMENTS:
                            // The extension is taken from the content URI;
                            // getMimeTypeFromExtension returns null for an extension it does not
                            // know.
                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                    FilenameExtFilter.getFileExt(selectedContent.contentUri));
                            intent.setDataAndType(fileUri, mimeType != null ? mimeType : "*/*");
                            break;
                        // Folders start a separate explicit intent carrying the folder URI as its
                        // data, so the view intent must not start as well.
                        case SelectedContent.TYPE_FOLDER:
                            // 桌面快捷
                            Intent mIntent = new Intent();
                            mIntent.setAction("android.intent.action.CREATE_SHORTCUT");
                            mIntent.setClassName("com.zenlalio.android.filebrowser",
                                    "com.zenlalio.android.filebrowser.activity.FileBrowserActivity");
                            mIntent.setData(fileUri);
                            mActivity.startActivity(mIntent);

                            break;
                        default:
                            break;
                    }

                    // Every type other than a folder starts the view intent; a type with no case
                    // starts it with no data or type set.
                    if (selectedContent.contentType != SelectedContent.TYPE_FOLDER) {
                        mActivity.startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Labels a history row; does nothing when the layout is null.
     */
    public static void setOPenWay(HistoryRecord historyRecord, LinearLayout ll) {
        if (ll != null) {
            TextView tv = (TextView) ll.findViewById(R.id.tv_open);

            // Records with contentSource 1 that are applications get the execute label; every
            // other record takes its label from the type table.
            if (historyRecord.contentSource == 1
                    && historyRecord.contentType == SelectedContent.TYPE_APPLICATIONS) {
                tv.setText(R.string.execute);
            } else {
                tv.setText(fileTypeToOpenWay.get(Integer
                        .valueOf(historyRecord.contentType)));
            }
            // Stores the record on the label view so it can be read back from the tag later.
            tv.setTag(historyRecord);

        }
    }

}
