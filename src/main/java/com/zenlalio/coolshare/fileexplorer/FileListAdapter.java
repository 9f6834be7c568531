/*
 * Shows a list of FileInfo items as rows and keeps each row's checkbox in step with the item's
 * Selected flag. getView reuses or inflates a row, caches its child views in a ViewHolder stored
 * as the row's tag, and fills in the name, date, size, child count, icon and checkbox. The
 * constructor requires the context to implement FileListFragmentCallBack and at once hands it the
 * list and the adapter. A tap on a checkbox area goes to checkClick, which flips the item's flag,
 * lets FileViewInteractionHub accept or undo it, and reports a SelectedContent to the context,
 * which must be a FileExplorerTabActivity or the casts throw ClassCastException.
 */
package com.zenlalio.coolshare.fileexplorer;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.contentexplorer.SelectedCheckBox;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;

import java.io.File;
import java.util.List;

public class FileListAdapter extends ArrayAdapter<FileInfo> {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = "FileListAdapter";
    private LayoutInflater mInflater;
    /**
     * Supplies the mode, move state and selection lookups for binding, and accepts or rejects each
     * checkbox toggle.
     */
    private FileViewInteractionHub mFileViewInteractionHub;
    /**
     * Loads file icons into row image views and cancels pending loads when a row turns into a
     * folder row.
     */
    private FileIconHelper mFileIcon;
    private Context mContext;
    private ListView mFileListView;
    private FileListFragmentCallBack mFileListFragmentCallBack;

    /**
     * Implemented by the adapter's context, which receives the adapter's list and the adapter
     * itself when the adapter is built.
     */
    public interface FileListFragmentCallBack {
        void checkAllFile(List<FileInfo> fileList, FileListAdapter adapter);
    }

    public FileListAdapter(Context context, int textViewResourceId,
            List<FileInfo> objects, FileViewInteractionHub fileViewInteractionHub,
            FileIconHelper fileIcon, ListView fileListView) {
        super(context, textViewResourceId, objects);
        mInflater = LayoutInflater.from(context);
        mFileViewInteractionHub = fileViewInteractionHub;
        mFileIcon = fileIcon;
        mContext = context;
        mFileListView = fileListView;
        // The cast throws ClassCastException when the context does not implement the callback; it
        // runs after every field is assigned, so the callback may already use the adapter.
        mFileListFragmentCallBack = (FileListFragmentCallBack) mContext;
        mFileListFragmentCallBack.checkAllFile(objects, this);
    }

    /**
     * Held as the row's tag so findViewById runs only when a row is first inflated, not on every
     * rebind of a recycled row.
     */
    static class ViewHolder {
        public TextView tvFileName;
        public TextView tvModifiedTime;
        public TextView tvFileSize;
        public TextView tvFileCount;
        public ImageView ivFileImage;
        public ImageView ivFileImageFrame;
        public ImageView ivFileCheckbox;
        public FrameLayout ivFileCheckboxArea;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View lConvertView;
        ViewHolder viewHolder;
        FileInfo mFileInfo = getItem(position);
        // A recycled row already carries the ViewHolder set below when it was first inflated.
        if (convertView != null) {
            lConvertView = convertView;
            viewHolder = (ViewHolder) lConvertView.getTag();
        } else {
            // Passing parent applies the layout params from the XML, and attachToRoot false leaves
            // attaching to the ListView.
            lConvertView = mInflater.inflate(R.layout.file_browse_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvFileName = (TextView) lConvertView.findViewById(R.id.file_name);
            viewHolder.tvModifiedTime = (TextView) lConvertView.findViewById(R.id.modified_time);
            viewHolder.tvFileSize = (TextView) lConvertView.findViewById(R.id.file_size);
            viewHolder.tvFileCount = (TextView) lConvertView.findViewById(R.id.file_count);
            viewHolder.ivFileImage = (ImageView) lConvertView.findViewById(R.id.file_image);
            viewHolder.ivFileImageFrame = (ImageView) lConvertView.findViewById(R.id.file_image_frame);
            viewHolder.ivFileCheckbox = (ImageView) lConvertView.findViewById(R.id.file_checkbox);
            viewHolder.ivFileCheckboxArea = (FrameLayout) lConvertView.findViewById(R.id.file_checkbox_area);
            lConvertView.setTag(viewHolder);
        }
        // file name
        viewHolder.tvFileName.setText(mFileInfo.fileName);
        // modified time
        viewHolder.tvModifiedTime.setText(Util.formatDateString(mContext, mFileInfo.ModifiedDate));
        // file size
        viewHolder.tvFileSize.setText(mFileInfo.IsDir ? "" : Util
                .convertStorage(mFileInfo.fileSize));
        // Folders show the folder icon and their child count, e.g. Count 12 gives "(12)", and
        // cancel a thumbnail load the recycled row may still wait for. Files clear the count so a
        // recycled row drops the old value.
        if (mFileInfo.IsDir) {
            mFileIcon.cancelRequest(viewHolder.ivFileImage);
            viewHolder.ivFileImageFrame.setVisibility(View.GONE);
            viewHolder.ivFileImage.setImageResource(R.drawable.folder);
            viewHolder.tvFileCount.setText("(" + mFileInfo.Count + ")");
        } else {
            // Files get their icon and frame from the helper, which decides what each of the two
            // views shows.
            mFileIcon.setIcon(mFileInfo, viewHolder.ivFileImage, viewHolder.ivFileImageFrame);
            viewHolder.tvFileCount.setText("");
        }

        // In move state the hub's record, looked up by path, overrides the item's flag, and it is
        // written back so the click handler starts from that value.
        if (mFileViewInteractionHub.isMoveState()) {
            mFileInfo.Selected = mFileViewInteractionHub.isFileSelected(mFileInfo.filePath);
        }
        ImageView checkbox = viewHolder.ivFileCheckbox;
        // In Pick mode the checkbox is hidden, and no tag, listener or row selection is set.
        if (mFileViewInteractionHub.getMode() == FileViewInteractionHub.Mode.Pick) {
            checkbox.setVisibility(View.GONE);
        } else {
            if (mFileInfo.Selected) {
                checkbox.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.friends_sends_pictures_select_icon_selected));
            } else {
                checkbox.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.friends_sends_pictures_select_icon_unselected));
            }
            // The shared listener finds its item through this tag; each rebind overwrites it, so a
            // recycled row points at the item it now shows.
            checkbox.setTag(mFileInfo);

            viewHolder.ivFileCheckboxArea.setOnClickListener(checkClick);
            // The row's selected state mirrors the item, so a reused row loses the state of its
            // previous item.
            lConvertView.setSelected(mFileInfo.Selected);
        }
        return lConvertView;
    }

    /**
     * One listener for every row; v is the checkbox area, and the checkbox image is found inside
     * it.
     */
    private View.OnClickListener checkClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ImageView img = (ImageView) v.findViewById(R.id.file_checkbox);
            assert (img != null && img.getTag() != null);
            FileInfo lFileInfo = (FileInfo) img.getTag();
            // The flag is flipped before the hub is asked; when the hub rejects the toggle it is
            // flipped back, e.g. false becomes true, the hub says no, and it is false again with
            // the image untouched.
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
                lFileInfo.Selected = lFileInfo.Selected ? false : true;
            }

            // The description below is reported whether or not the hub accepted the toggle.
            SelectedContent sContent = new SelectedContent();
            if (lFileInfo.IsDir) {
                sContent.contentType = SelectedContent.TYPE_FOLDER;
                sContent.contentUri = lFileInfo.filePath;

                // A folder's size comes from Util.getFolderSize on each click and is stored in the
                // item, so contentSize below carries the new value.
                File lFile = new File(lFileInfo.filePath);
                lFileInfo.fileSize = Util.getFolderSize(lFile);
            } else {
                // The category is taken from the URI string; Other and any category without a case
                // of its own count as a document.
                FileCategoryHelper.FileCategory fc = FileCategoryHelper.getCategoryFromPath(lFileInfo.fileUri.toString());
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
            // Name and size are copied from the item after the folder size has been refreshed
            // above.
            sContent.contentName = lFileInfo.fileName;
            sContent.contentSize = lFileInfo.fileSize;
            ((FileExplorerTabActivity) mContext).updateActionbarTitle(lFileInfo.Selected,
                    Uri.parse(sContent.contentUri), sContent);
            ((FileExplorerTabActivity) mContext).calcuCheckedItem(SelectedContent.TYPE_FOLDER,
                    lFileInfo.Selected);
            // Only a new selection adds an entry, keyed by the same parsed URI passed to
            // updateActionbarTitle and holding this row's checkbox image.
            if (lFileInfo.Selected) {
                SelectedCheckBox selectedCheckBox = new SelectedCheckBox();
                selectedCheckBox.checkboxImage = img;
                ((FileExplorerTabActivity) mContext).getsSelectedCheckBoxMap().put(
                        Uri.parse(sContent.contentUri), selectedCheckBox);
            }
        }
    };
}
