/*
 * A list row view that binds one FileInfo into its own child views and handles taps on its
 * checkbox. bind finds each child with findViewById on every call, sets the checkbox from the
 * hub's mode and canShowCheckBox, and fills in the name, count, date, size and icon. A tap flips
 * the item's Selected flag, lets FileViewInteractionHub accept or undo it, and reports a
 * SelectedContent to the context, which must be a FileExplorerTabActivity. bind must run before
 * any tap, because the listener uses the hub that bind stores.
 */
package com.zenlalio.coolshare.fileexplorer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.contentexplorer.SelectedCheckBox;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;

/**
 * The class for implementing file list item view.
 */
public class FileListItem extends LinearLayout {

    /**
     * 当前 FileViewInteractionHub 信息
     */
    private FileViewInteractionHub mFileViewInteractionHub;

    /**
     * 当前 上下文
     */
    private Context mContext;

    /**
     * Constructor
     *
     * @param context the context
     */
    public FileListItem(Context context) {
        super(context);
        // Kept for drawable lookups and for the activity casts in the click handler.
        mContext = context;
    }

    /**
     * Contructor
     *
     * @param context the context
     * @param attrs the attrs
     */
    public FileListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same as above for views inflated from XML, which is the path that passes attrs.
        mContext = context;
    }

    /**
     * Bind the file information on view
     *
     * @param file the target file
     * @param fileViewInteractionHub the interaction hub
     * @param fileIcon the file icon helper
     */
    public final void bind(final FileInfo file,
            final FileViewInteractionHub fileViewInteractionHub, FileIconHelper fileIcon) {

        // 更新文件视图交互
        mFileViewInteractionHub = fileViewInteractionHub;

        // 文件信息
        FileInfo lFileInfo = file;

        // In move state the hub's record, looked up by path, replaces the item's own flag and is
        // written back for the click handler.
        if (mFileViewInteractionHub.isMoveState()) {
            lFileInfo.Selected = mFileViewInteractionHub.isFileSelected(lFileInfo.filePath);
        }

        // 文件选择框
        ImageView checkbox = (ImageView) findViewById(R.id.file_checkbox);
        // Pick mode hides the checkbox and skips the tag, the listener and the row selection.
        if (mFileViewInteractionHub.getMode() == FileViewInteractionHub.Mode.Pick) {
            checkbox.setVisibility(View.GONE);
        } else {
            // Outside Pick mode the hub decides whether the box is shown, but the tag and listener
            // below are set either way.
            if (mFileViewInteractionHub.canShowCheckBox()) {
                checkbox.setVisibility(View.VISIBLE);
            } else {
                checkbox.setVisibility(View.GONE);
            }

            if (lFileInfo.Selected) {
                checkbox.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.friends_sends_pictures_select_icon_selected));
            } else {
                checkbox.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.friends_sends_pictures_select_icon_unselected));
            }
            // The listener reads the item back from this tag, so it must be set before any click
            // can arrive.
            checkbox.setTag(lFileInfo);
            View checkArea = findViewById(R.id.file_checkbox_area);
            checkArea.setOnClickListener(checkClick);

            // The whole row's selected state follows the item's flag.
            setSelected(lFileInfo.Selected);
        }

        // 文件名称
        Util.setText(this, R.id.file_name, lFileInfo.fileName);

        // 文件个数
        Util.setText(this, R.id.file_count, lFileInfo.IsDir ? "(" + lFileInfo.Count + ")" : "");

        // 文件最后修改时间
        Util.setText(this, R.id.modified_time, Util.formatDateString(mContext, lFileInfo.ModifiedDate));

        // 文件大小
        Util.setText(this, R.id.file_size, lFileInfo.IsDir ? "" : Util.convertStorage(lFileInfo.fileSize));

        // 文件对应的图标
        ImageView lFileImage = (ImageView) findViewById(R.id.file_image);
        ImageView lFileImageFrame = (ImageView) findViewById(R.id.file_image_frame);

        // A folder cancels any icon request pending on this view so a file icon cannot replace the
        // folder image later, and it hides the frame.
        if (lFileInfo.IsDir) {
            fileIcon.cancelRequest(lFileImage);
            lFileImageFrame.setVisibility(View.GONE);
            lFileImage.setImageResource(R.drawable.folder);

        } else {
            // Files get their icon and frame from the helper, which decides what each view shows.
            fileIcon.setIcon(lFileInfo, lFileImage, lFileImageFrame);
        }
    }

    /**
     * 文件选择框监听
     */
    private OnClickListener checkClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // v is the checkbox area, so the image is a child of it.
            ImageView img = (ImageView) v.findViewById(R.id.file_checkbox);
            assert (img != null && img.getTag() != null);
            FileInfo lFileInfo = (FileInfo) img.getTag();
            // The flag flips before the hub is asked; on rejection it flips back, e.g. true
            // becomes false, the hub refuses and it is true again with the image unchanged.
            lFileInfo.Selected = !lFileInfo.Selected;
            if (mFileViewInteractionHub.onCheckItem(lFileInfo, v)) {
                if (lFileInfo.Selected) {
                    img.setImageDrawable(mContext.getResources().getDrawable(
                            R.drawable.friends_sends_pictures_select_icon_selected));
                } else {
                    img.setImageDrawable(mContext.getResources().getDrawable(
                            R.drawable.friends_sends_pictures_select_icon_unselected));
                }
            } else {
                lFileInfo.Selected = (lFileInfo.Selected) ? false : true;
            }

            SelectedContent sContent = new SelectedContent();
            // Folders use the plain path as their URI and report the fileSize already in the item.
            if (lFileInfo.IsDir) {
                sContent.contentType = SelectedContent.TYPE_FOLDER;
                sContent.contentUri = lFileInfo.filePath;
            } else {
                FileCategoryHelper.FileCategory fc = FileCategoryHelper.getCategoryFromPath(lFileInfo.fileUri
                        .toString());
                // Music, Video, Picture and Apk map to their own types; Other and anything
                // unmatched become documents.
                switch (fc) {
                    case Music:
                        sContent.contentType = SelectedContent.TYPE_MUSIC;
                        break;
                    case Video:
                        sContent.contentType = SelectedContent.TYPE_VIDEOS;
                        break;
                    case Picture:
                        sContent.contentType = SelectedContent.TYPE_PICTURES;
                        break;
                    case Apk:
                        sContent.contentType = SelectedContent.TYPE_APPLICATIONS;
                        break;
                    case Other:
                    default:
                        sContent.contentType = SelectedContent.TYPE_DOCUMENTS;
                        break;
                }
                sContent.contentUri = lFileInfo.fileUri.toString();
                FilenameExtFilter.getFileExt(sContent.contentUri);
            }
            sContent.contentName = lFileInfo.fileName;
            sContent.contentSize = lFileInfo.fileSize;
            ((FileExplorerTabActivity) mContext).updateActionbarTitle(lFileInfo.Selected,
                    Uri.parse(sContent.contentUri), sContent);
            // Only a selection adds an entry, keyed by the parsed URI and holding this row's
            // checkbox image.
            if (lFileInfo.Selected) {
                SelectedCheckBox selectedCheckBox = new SelectedCheckBox();
                selectedCheckBox.checkboxImage = img;
                ((FileExplorerTabActivity) mContext).getsSelectedCheckBoxMap().put(
                        Uri.parse(sContent.contentUri), selectedCheckBox);
            }

        }

    };
}
