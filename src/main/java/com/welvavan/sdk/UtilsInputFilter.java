package com.welvavan.sdk;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class UtilsInputFilter {

	/**
	 * Lets only Chinese characters into the field, at most maxLength of them; a toast tells the user
	 * when other characters are dropped.
	 */
	public static void chineseFilter(final Context context, EditText editText, int maxLength) {
		InputFilter chinese = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					// Only U+4E00 to U+9FA5 is kept. Digits, letters, punctuation and other CJK
					// ranges are dropped.
					if (c >= '\u4E00' && c <= '\u9FA5') {
						kept.append(c);
					}
				}
				if (kept.length() == end - start) {
					// Returning null keeps the input as typed.
					return null;
				}
				UIHelper.toast(context, "只能输入中文");
				return kept.toString();
			}
		};
		// The Chinese filter runs first, so the length limit counts only the characters that were
		// kept.
		editText.setFilters(new InputFilter[] { chinese, new InputFilter.LengthFilter(maxLength) });
	}
}
