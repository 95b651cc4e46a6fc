/*
 * Shows a scrolling column of four function entries for browsing local files. initView loads image
 * and audio file paths from the media store into two lists, which are exposed through getImgList
 * and getMusicList, and then calls dataChanged to build the entries. Each entry is handed this
 * fragment as its reference. dataChanged can be called again to rebuild every entry from scratch.
 */
package com.lantano.chat.ui.fragment.file;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lantano.chat.entity.FileItem;
import com.lantano.chat.ui.fragment.file.func.LocalFileFunc;
import com.lantano.chat.ui.fragment.file.func.LocalFileImgFunc;
import com.lantano.chat.ui.fragment.file.func.LocalFileMusicFunc;
import com.lantano.chat.ui.fragment.file.func.LocalFilePhoneMemery;
import com.lantano.chat.ui.fragment.file.func.LocalFileSDMemery;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件首页：图片、音乐（带数量）、手机存储、SD卡 四个入口。
 */
public class LocalFileMainFragment extends FileFragment {

	private List<FileItem> imgList = new ArrayList<FileItem>();
	private List<FileItem> musicList = new ArrayList<FileItem>();
	private LinearLayout funcLayout;

	@Override
	protected int getLayoutId() {
		// No layout resource; onCreateView builds a ScrollView holding a vertical entry column.
		return 0;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ScrollView root = new ScrollView(inflater.getContext());
		funcLayout = new LinearLayout(inflater.getContext());
		funcLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(funcLayout);
		return root;
	}

	@Override
	protected void initView(View view) {
		imgList = queryFiles(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA);
		musicList = queryFiles(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA);
		dataChanged();
	}

	/**
	 * 重建入口（刷新数量）
	 */
	@Override
	public void dataChanged() {
		// Does nothing until the view exists, because funcLayout is created in onCreateView.
		if (funcLayout == null) return;
		// Old entry views are removed first so a rebuild does not stack duplicates.
		funcLayout.removeAllViews();
		LocalFileFunc[] funcs = {new LocalFileImgFunc(getmActivity()), new LocalFileMusicFunc(getmActivity()),
				new LocalFilePhoneMemery(getmActivity()), new LocalFileSDMemery(getmActivity())};
		for (int i = 0; i < funcs.length; i++) {
			funcs[i].setReference(this);
			// Every entry but the last gets a divider.
			funcLayout.addView(funcs[i].initFuncView(i < funcs.length - 1));
		}
	}

	public List<FileItem> getImgList() {
		return imgList;
	}

	public List<FileItem> getMusicList() {
		return musicList;
	}

	/**
	 * 读取媒体库中的文件路径，新文件在前
	 */
	private List<FileItem> queryFiles(Uri uri, String dataColumn) {
		List<FileItem> list = new ArrayList<FileItem>();
		// Only the path column is projected, so column 0 below is the path. DATE_ADDED DESC puts
		// the newest files first.
		Cursor cursor = getmActivity().getContentResolver().query(uri, new String[]{dataColumn}, null, null,
				MediaStore.MediaColumns.DATE_ADDED + " DESC");
		// A null cursor from the resolver yields an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new FileItem(cursor.getString(0)));
			}
			cursor.close();
		}
		return list;
	}
}
