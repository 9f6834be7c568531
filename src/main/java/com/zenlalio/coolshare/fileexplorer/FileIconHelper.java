/*
 * Picks the image shown for a file in a row: a static table maps lower-cased extensions to
 * drawable ids, and both setIcon overloads first show the extension icon, then give video, picture
 * and APK files a category drawable instead. The FileInfo overload also asks a FileIconLoader for
 * a thumbnail; when loadIcon returns false it records the row's frame view in a map shared by all
 * instances. The loader calls back onIconLoadFinished, which hides and forgets that frame. Each
 * setIcon call cancels the view's pending load before choosing a new icon.
 */
package com.zenlalio.coolshare.fileexplorer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.FileCategoryHelper.FileCategory;

import java.util.HashMap;

public class FileIconHelper implements FileIconLoader.IconLoadFinishListener{

    private static final String LOG_TAG = "FileIconHelper";

    /**
     * Static, so entries are shared by every FileIconHelper instance; an entry is removed only
     * when onIconLoadFinished runs for that image view.
     */
    private static HashMap<ImageView, ImageView> imageFrames = new HashMap<ImageView, ImageView>();
    
    private FileIconLoader mIconLoader;

    /**
     * Passing this registers the helper as the loader's finish listener, which is how
     * onIconLoadFinished gets called.
     */
    public FileIconHelper(Context context) {
        mIconLoader = new FileIconLoader(context, this);
    }

    /**
     * A repeated extension keeps the id from its last addItem call, so "wma" ends up as
     * file_icon_wma rather than file_icon_mp3; the second "mid" stores the same id again.
     */
    private static HashMap<String, Integer> fileExtToIcons = new HashMap<String, Integer>();
    static {
        /* audio */
        addItem(new String[] {
            "acc"
        }, R.drawable.file_icon_acc);

        addItem(new String[] {
            "arm"
        }, R.drawable.file_icon_amr2);

        addItem(new String[] {
            "awb"
        }, R.drawable.file_icon_awb);

        addItem(new String[] {
            "imy"
        }, R.drawable.file_icon_imy);

        addItem(new String[] {
            "m4a"
        }, R.drawable.file_icon_m4a);

        addItem(new String[] {
            "mid"
        }, R.drawable.file_icon_mid);

        addItem(new String[] {
            "midi"
        }, R.drawable.file_icon_midi);

        addItem(new String[] {
            "mp3"
        }, R.drawable.file_icon_mp3);

        addItem(new String[] {
            "oga"
        }, R.drawable.file_icon_oga);

        addItem(new String[] {
            "ogg"
        }, R.drawable.file_icon_ogg);

        addItem(new String[] {
            "ota"
        }, R.drawable.file_icon_ota);

        addItem(new String[] {
            "rtttl"
        }, R.drawable.file_icon_rtttl);

        addItem(new String[] {
            "mid"
        }, R.drawable.file_icon_mid);

        addItem(new String[] {
            "rtx"
        }, R.drawable.file_icon_rtx);

        addItem(new String[] {
            "smf"
        }, R.drawable.file_icon_smf);

        addItem(new String[] {
            "wav"
        }, R.drawable.file_icon_wav);

        addItem(new String[] {
            "wma"
        }, R.drawable.file_icon_mp3);

        addItem(new String[] {
            "xmf"
        }, R.drawable.file_icon_xmf);

        /* video */
        addItem(new String[] {
            "3g2"
        }, R.drawable.file_icon_3g2);

        addItem(new String[] {
            "3gp"
        }, R.drawable.file_icon_3gp);

        addItem(new String[] {
            "3gpp2"
        }, R.drawable.file_icon_3gpp2);

        addItem(new String[] {
            "3gpp"
        }, R.drawable.file_icon_3gpp);

        addItem(new String[] {
            "amr"
        }, R.drawable.file_icon_amr);

        addItem(new String[] {
            "asf"
        }, R.drawable.file_icon_asf);

        addItem(new String[] {
            "avi"
        }, R.drawable.file_icon_avi);

        addItem(new String[] {
            "flv"
        }, R.drawable.file_icon_flv);

        addItem(new String[] {
            "m4v"
        }, R.drawable.file_icon_m4v);

        addItem(new String[] {
            "mp4"
        }, R.drawable.file_icon_mp4);

        addItem(new String[] {
            "wma"
        }, R.drawable.file_icon_wma);

        addItem(new String[] {
            "wmv"
        }, R.drawable.file_icon_wmv);

        /* image */
        addItem(new String[] {
            "bmp"
        }, R.drawable.file_icon_bmp);

        addItem(new String[] {
            "gif"
        }, R.drawable.file_icon_gif);

        addItem(new String[] {
            "jpeg"
        }, R.drawable.file_icon_jpeg);

        addItem(new String[] {
            "jpg"
        }, R.drawable.file_icon_jpg);

        addItem(new String[] {
            "png"
        }, R.drawable.file_icon_png);

        addItem(new String[] {
            "psd"
        }, R.drawable.file_icon_psd);

        addItem(new String[] {
            "wbmp"
        }, R.drawable.file_icon_wbmp);

        /* contact */
        addItem(new String[] {
            "vmg"
        }, R.drawable.file_icon_vmg);

        addItem(new String[] {
            "smg"
        }, R.drawable.file_icon_smg);

        /* document */
        addItem(new String[] {
            "doc"
        }, R.drawable.file_icon_word);

        addItem(new String[] {
            "docx"
        }, R.drawable.file_icon_word);

        addItem(new String[] {
            "ppt"
        }, R.drawable.file_icon_ppt);

        addItem(new String[] {
            "pptx"
        }, R.drawable.file_icon_ppt);

        addItem(new String[] {
            "xsl"
        }, R.drawable.file_icon_excel);

        addItem(new String[] {
            "xslx"
        }, R.drawable.file_icon_excel);

        addItem(new String[] {
            "txt"
        }, R.drawable.file_icon_txt);

        addItem(new String[] {
            "vcf"
        }, R.drawable.file_icon_vcf);

        /* web */
        addItem(new String[] {
            "htm"
        }, R.drawable.file_icon_htm);

        addItem(new String[] {
            "html"
        }, R.drawable.file_icon_html);

        /* pdf */
        addItem(new String[] {
            "pdf"
        }, R.drawable.file_icon_pdf);

        /* compressed */
        addItem(new String[] {
            "zip"
        }, R.drawable.file_icon_zip);

        addItem(new String[] {
            "rar"
        }, R.drawable.file_icon_rar);
    }

    /**
     * Lower-cases before storing so getFileIcon, which lower-cases too, matches in any case; a
     * null array adds nothing, while a null element would throw on toLowerCase.
     */
    private static void addItem(String[] exts, int resId) {
        if (exts != null) {
            for (String ext : exts) {
                fileExtToIcons.put(ext.toLowerCase(), Integer.valueOf(resId));
            }
        }
    }

    /**
     * Falls back to file_icon_other for extensions not in the table; e.g. "JPG" becomes "jpg" and
     * yields file_icon_jpg, while "exe" yields file_icon_other. A null ext throws
     * NullPointerException.
     */
    public static int getFileIcon(String ext) {
        Integer i = fileExtToIcons.get(ext.toLowerCase());
        if (i != null) {
            return i.intValue();
        } else {
            return R.drawable.file_icon_other;
        }
    }

    /**
     * Shows a static icon and starts no thumbnail load; the name used for the extension and
     * category is contentName.
     */
    public void setIcon(SelectedContent mSelectedContent, ImageView fileImage) {
        String filePath = mSelectedContent.contentName;
        String extFromFilename = Util.getExtFromFilename(filePath);
        FileCategory fc = FileCategoryHelper.getCategoryFromPath(filePath);
        boolean set = false;
        
        int id = getFileIcon(extFromFilename);
        // The extension icon is shown before the cancel, and the cancel keeps a load started for
        // the view's earlier content from replacing what is chosen here.
        fileImage.setImageResource(id);

        // stop loading thread
        mIconLoader.cancelRequest(fileImage);

        // set icon
        switch (fc) {
            case Video:
            case Picture:
            case Apk:
            {
                if (!set) {
                    if (fc == FileCategory.Apk) {
                        fileImage.setImageResource(R.drawable.file_icon_apk);
                    }
                    else if(fc == FileCategory.Picture){
                        fileImage.setImageResource(R.drawable.file_icon_picture);
                    }
                    else if(fc == FileCategory.Video){
                        fileImage.setImageResource(R.drawable.file_icon_video);
                    }
                    set = true;
                }
            }
                break;

            // Other categories keep the extension icon set above.
            default:
                // no need to load icon
                set = true;
                break;
        }

        if (!set) {
            fileImage.setImageResource(R.drawable.file_icon_other);
        }
    }
    
    /**
     * Like the overload above, but for video, picture and APK files it asks the loader for a
     * thumbnail, passing the path and dbId, and falls back to the category drawable.
     */
    public void setIcon(FileInfo fileInfo, ImageView fileImage, ImageView fileImageFrame) {
        String filePath = fileInfo.filePath;
        long fileId = fileInfo.dbId;
        String extFromFilename = Util.getExtFromFilename(filePath);
        FileCategory fc = FileCategoryHelper.getCategoryFromPath(filePath);
        boolean set = false;
        // Hidden at the start of every call, whatever visibility an earlier call left on this
        // frame.
        fileImageFrame.setVisibility(View.GONE);
        int id = getFileIcon(extFromFilename);
        fileImage.setImageResource(id);

        // stop loading thread
        mIconLoader.cancelRequest(fileImage);

        // set icon
        switch (fc) {
            case Video:
            case Picture:
            case Apk:
            {
                // When loadIcon returns true, the frame stays hidden and no map entry is made.
                set = mIconLoader.loadIcon(fileImage, filePath, fileId, fc);
                if (set) {
                    fileImageFrame.setVisibility(View.GONE);
                }
                else {
                    // When loadIcon returns false, the category drawable replaces the extension
                    // icon and the view is paired with its frame below.
                    if (fc == FileCategory.Apk) {
                        fileImage.setImageResource(R.drawable.file_icon_apk);
                    }
                    else if(fc == FileCategory.Picture){
                        fileImage.setImageResource(R.drawable.file_icon_picture);
                    }
                    else if(fc == FileCategory.Video){
                        fileImage.setImageResource(R.drawable.file_icon_video);
                    }
                    // frame is hidden once the icon loader reports completion
                    imageFrames.put(fileImage, fileImageFrame);
                    set = true;
                }
            }
                break;

            // Non-media categories keep the extension icon and start no load.
            default:
                // no need to load icon
                set = true;
                break;
        }

        if (!set) {
            fileImage.setImageResource(R.drawable.file_icon_other);
        }
    }

    /**
     * Drops the thumbnail load pending for this view, so it does not land on what the view shows
     * now.
     */
    public void cancelRequest(ImageView fileImage) {
        mIconLoader.cancelRequest(fileImage);
    }

    @Override
    public void onIconLoadFinished(ImageView view) {
        // The lookup uses the same view object setIcon stored; a view with no entry, such as one
        // whose loadIcon returned true, is ignored.
        ImageView frame = imageFrames.get(view);
        if (frame != null) {
            frame.setVisibility(View.GONE);
            // Removing the entry stops the static map from keeping the view, and a later callback
            // for it does nothing until setIcon registers it again.
            imageFrames.remove(view);
        }
    }
}
