/*
 * Image entry in the local file list; it builds its row label from the image count held by the
 * owning fragment, styling the count suffix apart from the name, and supplies its icon, id and
 * name resources.
 */
package com.lantano.chat.ui.fragment.file.func;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.sns.im.util.common.YMStringUtils;

public class LocalFileImgFunc extends LocalFileFunc {

	public LocalFileImgFunc(Activity activity) {
		super(activity);
	}

	@Override
	public View initFuncView(boolean showDivider, Object... args) {
		View view = super.initFuncView(showDivider, args);
		TextView funcNameTxt = (TextView) view.findViewById(R.id.func_name);
		String name = getActivity().getResources().getString(R.string.local_file_img);
		// Reads the list straight from the fragment, so the reference must be set and the fragment
		// still alive here.
		int count = getFragment().getImgList().size();
		String cStr = "(" + count + ")";
		String text = name + " " + cStr;
		// The size span set next starts at name.length(), so it covers the space as well as the
		// count: with 3 images the text is the name plus " (3)", and those four characters are
		// drawn at 15dip.
		SpannableStringBuilder spannableStringBuilder = YMStringUtils.initStyle(text, cStr, R.color.gray_f);
		// smaller text size for the count suffix
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan(15, true), name.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		funcNameTxt.setText(spannableStringBuilder);
		return view;
	}

	@Override
	public int getFuncIcon() {
		return R.drawable.local_file_img;
	}

	@Override
	public int getFuncId() {
		return R.id.local_file_image;
	}

	@Override
	public int getFuncName() {
		return R.string.local_file_img;
	}

	@Override
	public void onclick() {
	}

}
