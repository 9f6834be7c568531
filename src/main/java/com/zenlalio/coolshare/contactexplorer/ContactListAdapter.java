/*
 * Feeds an ExpandableListView with contacts grouped by index letter. The constructor files each
 * contact in the AssortPinyinList's HashList under its letter, orders the keys with
 * LanguageComparator and each group with LanguageComparator_CN, and rewrites the passed list in
 * that flattened order. Group and child positions then index straight into the HashList. Tapping a
 * row toggles its Selected flag through ContactViewInteractionHub, writes or deletes a per-contact
 * vCard on external storage, and reports the change to the hosting FileExplorerTabActivity. That
 * activity must also implement ContactListFragmentCallBack.
 */
package com.zenlalio.coolshare.contactexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.coolshare.R;
import com.zenlalio.coolshare.contentexplorer.SelectedCheckBox;
import com.zenlalio.coolshare.contentexplorer.SelectedContent;
import com.zenlalio.coolshare.fileexplorer.FileExplorerTabActivity;
import com.zenlalio.coolshare.fileexplorer.FileViewInteractionHub;
import com.zenlalio.coolshare.fileexplorer.Util;
import com.zenlalio.coolshare.photoexplorer.NativeImageLoader;
import com.zenlalio.coolshare.utils.LanguageComparator;
import com.zenlalio.coolshare.utils.LanguageComparator_CN;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<ContactInfo> mContacts;
	private Context mContext;
	/**
	 * Target size handed to the native image loader for contact photos, fixed at 320 by 320 in the
	 * constructor.
	 */
	private Point mPoint;// 用来封装ImageView的宽和高的对象
	private ContactViewInteractionHub mContactViewInteractionHub;
	private ExpandableListView mContactListView;
	/**
	 * Filled once, in the constructor; later changes to the contact list are not regrouped until a
	 * new adapter is made.
	 */
	private AssortPinyinList assort = new AssortPinyinList();
	private LanguageComparator_CN cnSort=new LanguageComparator_CN();
	private LanguageComparator sort=new LanguageComparator();
	
	private ContactListFragmentCallBack mContactListFragmentCallBack;
	public ContactListAdapter(Context context, List<ContactInfo> lContactInfos,
			ContactViewInteractionHub contactViewInteractionHub,
			ExpandableListView mContactListView) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mContacts = lContactInfos;
		this.mContactViewInteractionHub = contactViewInteractionHub;
		this.mContactListView = mContactListView;
		sort();
		/**
		 * 设置图片的高和宽
		 */
		mPoint = new Point(320, 320);
		// The context must implement ContactListFragmentCallBack, or this cast throws
		// ClassCastException; it is handed the already sorted list.
		mContactListFragmentCallBack = (ContactListFragmentCallBack) mContext;
		mContactListFragmentCallBack.checkAllContact(mContacts, this);

	}
	 /**
	  * Adds every contact to the HashList, whose KeySort files it under getFirstChar of its name,
	  * e.g. "amy" and "Ann" under "A" and "42 Taxi" under "#". Keys are then ordered by
	  * LanguageComparator and each group by LanguageComparator_CN. Finally mContacts is rewritten
	  * group by group, so the caller's list matches the flattened display and getContactItem(pos)
	  * lines up with it.
	  */
	 private void sort() {

		for (ContactInfo contactInfo : mContacts) {
			assort.getHashList().add(contactInfo);
		}
		assort.getHashList().sortKeyComparator(sort);
		for (int j = 0, m = assort.getHashList().size(); j < m; j++) {
			Collections.sort(assort.getHashList().getValueListIndex(j),cnSort);
		}
		mContacts.clear();
		for (int j = 0, m = assort.getHashList().size(); j < m; j++) {
			mContacts.addAll(assort.getHashList().getValueListIndex(j));
		}
	}

	public Object getChild(int groupPosition, int childPosition) {
		return assort.getHashList().getValueIndex(groupPosition,childPosition);
	}
	 public long getChildId(int groupPosition, int childPosition) {
         return childPosition;
     }
     public View getChildView(final int group, final int child, boolean isLastChild, View convertView,
             ViewGroup parent) {
         // Rows are looked up in the HashList by group and child, not in mContacts.
         final ContactInfo mContactInfo = assort.getHashList().getValueIndex(group, child);;
         View contactListViewItem = null;
         ViewHolder viewHolder = null;
         /**
          * 每次需要view的时候就判断convertView是否为空，如果不为空则复用，否则就创建。另外这里还引入了ViewHolder模式
          * ，好处是每次都不用调用findViewById来查找控件
          */
         if (convertView != null) {
             contactListViewItem = convertView;
             viewHolder = (ViewHolder) contactListViewItem.getTag();
         } else {
             contactListViewItem = mInflater
                     .inflate(R.layout.contact_browse_item, parent, false);
             viewHolder = new ViewHolder();
             viewHolder.tvContactName = (TextView) contactListViewItem
                     .findViewById(R.id.contact_name);
             viewHolder.tvContactPhone = (TextView) contactListViewItem.findViewById(R.id.contact_phone);
             viewHolder.ivContactImage = (ImageView) contactListViewItem
                     .findViewById(R.id.contact_image);
             viewHolder.mCheckBox = (ImageView) contactListViewItem
                     .findViewById(R.id.contact_checkbox);
             contactListViewItem.setTag(viewHolder);
         }
         // 填充代码片段
         viewHolder.tvContactName.setText(mContactInfo.contactName);
         viewHolder.tvContactPhone.setText(mContactInfo.contactPhone);
         // A positive photoId means the contact has a photo to load; 0 is the default for contacts
         // without one.
         if (mContactInfo.photoId>0) {
             // Tags the image view so the load callback can find it with findViewWithTag; once the
             // row is recycled and retagged, an older result no longer finds it.
             viewHolder.ivContactImage.setTag(String.valueOf(mContactInfo.photoId));
             /**
              * 加载本地联系人头像
              */
             Bitmap mBitmap = NativeImageLoader.getInstance().loadNativeContactImage(
                     mContext, mContactInfo.contactId,String.valueOf(mContactInfo.photoId), mPoint,
                     new NativeImageLoader.NativeImageCallBack() {
                         @Override
                         public void onImageLoader(Bitmap bitmap, String path) {
                             ImageView mImageView = (ImageView) mContactListView.findViewWithTag(path);
                             if (bitmap != null && mImageView != null) {
                                 mImageView.setImageBitmap(bitmap);
                                 // Also stores the bitmap on the ContactInfo at the same group and
                                 // child.
                                 assort.getHashList().getValueIndex(group, child).contactImage=bitmap;
                             }
                         }
                     });
            if (mBitmap != null) {
                viewHolder.ivContactImage.setImageBitmap(mBitmap);
            } else {
                viewHolder.ivContactImage.setImageResource(R.drawable.friends_sends_pictures_no);
            }
        }else{
             // Clears a recycled row's old tag, so a pending photo load of the contact it showed
             // before finds no view to paint.
             viewHolder.ivContactImage.setTag(null);
             viewHolder.ivContactImage.setImageResource(R.drawable.head_image_sender);
         }

         /**
          * 以下是对是否选择以及checkbox的处理
          */
         if (mContactViewInteractionHub.getMode() == FileViewInteractionHub.Mode.Pick) {
             /**
              * 这里是如果在Pick模式下，就不显示图片后面的CheckBox
              */
             viewHolder.mCheckBox.setVisibility(View.GONE);
         } else {
             if (mContactInfo.Selected) {
                 viewHolder.mCheckBox.setImageDrawable(mContext.getResources().getDrawable(
                     R.drawable.friends_sends_pictures_select_icon_selected));
             } else {
                 viewHolder.mCheckBox.setImageDrawable(mContext.getResources().getDrawable(
                     R.drawable.friends_sends_pictures_select_icon_unselected));
             }
             // onListItemClick reads the contact back from this tag, so a click acts on the
             // contact bound last to this row.
             viewHolder.mCheckBox.setTag(mContactInfo);
             // Set again on each bind outside Pick mode, each time an identical listener;
             // returning true marks the child click as handled.
             mContactListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                 @Override
                 public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                         int childPosition, long id) {
                     // Only childPosition is passed; the contact comes from the checkbox tag, so
                     // the group is not needed.
                     onListItemClick(parent, v, childPosition, id);
                     return true;
                 }
             });
             contactListViewItem.setSelected(mContactInfo.Selected);
         }
        return contactListViewItem;
     }

     public int getChildrenCount(int groupPosition) {
         return assort.getHashList().getValueListIndex(groupPosition).size();
     }

     public Object getGroup(int groupPosition) {
         return assort.getHashList().getValueListIndex(groupPosition);
     }

     public int getGroupCount() {
         return assort.getHashList().size();
     }

     public long getGroupId(int groupPosition) {
         return groupPosition;
     }

     /**
      * The header text is recomputed from the name of child 0, relying on every group holding at
      * least one contact.
      */
     public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
         View view = convertView;
         if (view == null) {
             view = mInflater.inflate(R.layout.list_group_item, null);
             view.setClickable(true);
         }
         TextView groupNameView = (TextView) view.findViewById(R.id.group_name);
         groupNameView.setText(assort.getFirstChar(assort.getHashList().getValueIndex(groupPosition, 0).contactName));
         return view;
     }

     public boolean hasStableIds() {
         return true;
     }
     public boolean isChildSelectable(int groupPosition, int childPosition) {
         return true;
     }

	public AssortPinyinList getAssort() {
		return assort;
	}
	/**
	 * 当列表条目被点击的时候回调该方法，切换联系人的选中状态并导出对应的vcf文件
	 * 
	 * @param parent
	 *            列表的引用
	 * @param view
	 *            当前点击的条目View对象
	 * @param position
	 *            当前点击条目在组中的位置
	 * @param id
	 *            当前条目的ID
	 */
	private void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView img = (ImageView) view.findViewById(R.id.contact_checkbox);
		assert (img != null && img.getTag() != null);
		ContactInfo mContactInfo = (ContactInfo) img.getTag();
		// The flag flips before the hub is told, so onCheckItem sees the new state; if the hub
		// refuses, the flip is undone.
		mContactInfo.Selected = !mContactInfo.Selected;
		if (mContactViewInteractionHub.onCheckItem(mContactInfo, view)) {
			img.setImageDrawable(mContactInfo.Selected ? mContext.getResources() .getDrawable(R.drawable.friends_sends_pictures_select_icon_selected)
					: mContext.getResources().getDrawable(R.drawable.friends_sends_pictures_select_icon_unselected));
		} else {
			mContactInfo.Selected = !mContactInfo.Selected; // recover
		}
		List<Long> contactIDs = new ArrayList<Long>();
		contactIDs.add(mContactInfo.contactId);
		File file = null;
		// The vCard goes to the storage root as name plus id, e.g. "Amy" with id 42 becomes
		// Amy42.vcf.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = new File(Environment.getExternalStorageDirectory(), mContactInfo.contactName
							+ mContactInfo.contactId + ".vcf");
		} else {
			// Without mounted storage no vCard can be written, so the tap is undone.
			mContactInfo.Selected = !mContactInfo.Selected;
			// Repeats the hub call with the restored flag so its selected list matches the flag
			// again.
			mContactViewInteractionHub.onCheckItem(mContactInfo, view);
			img.setImageDrawable(mContext.getResources().getDrawable(mContactInfo.Selected ? R.drawable.friends_sends_pictures_select_icon_selected
					: R.drawable.friends_sends_pictures_select_icon_unselected));
			return;
		}
		String path = file.getPath();
		// The vCard is written on select and deselect alike; the deselect branch below deletes it
		// once its size has been read and reported.
		Util.composerToVCard(mContext, contactIDs, path);
		SelectedContent localSelectedContent = new SelectedContent();
		localSelectedContent.contentType = SelectedContent.TYPE_CONTACTS;
		localSelectedContent.contentName = mContactInfo.contactName
				+ mContactInfo.contactId + ".vcf";
		// This file URI is the key shared by the title update and the selected-checkbox map below.
		localSelectedContent.contentUri = Uri.parse("file://" + path).toString();
		localSelectedContent.contentSize = file.length();
		((FileExplorerTabActivity) mContext).updateActionbarTitle(mContactInfo.Selected,
				Uri.parse(localSelectedContent.contentUri), localSelectedContent);
		((FileExplorerTabActivity) mContext).calcuCheckedItem(
				SelectedContent.TYPE_CONTACTS, mContactInfo.Selected);
		// On select the checkbox view is stored in the activity's map under the file URI; on
		// deselect the file is removed from storage.
		if (mContactInfo.Selected) {
			SelectedCheckBox checkboxContainer = new SelectedCheckBox();
			checkboxContainer.checkboxImage = img;
			((FileExplorerTabActivity) mContext).getsSelectedCheckBoxMap().put(
					Uri.parse(localSelectedContent.contentUri),
					checkboxContainer);
		} else {
			if (file.exists()) {
				file.delete();
			}

		}
	}
	/**
	 * Implemented by the adapter's context; called once from the constructor with the sorted
	 * contacts and this adapter.
	 */
	public interface ContactListFragmentCallBack {
		/**
		 * @param contactList
		 * @param lContactListAdapter
		 */
		void checkAllContact(List<ContactInfo> contactList, ContactListAdapter lContactListAdapter);
	}
	/**
	 * ListView中item对应的控件
	 */
	static class ViewHolder {
		public ImageView ivContactImage;
		public TextView tvContactName;
		public TextView tvContactPhone;
		public ImageView mCheckBox;
	}
}
