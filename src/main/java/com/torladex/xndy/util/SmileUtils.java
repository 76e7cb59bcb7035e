package com.torladex.xndy.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.torladex.xndy.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoticon keys in message text into images. The key for drawable ee_N is "[ee_N]", N from 1
 * to 58; any other bracketed text is left as it is.
 */
public class SmileUtils {

	/** Matches "[ee_N]"; group 1 is N. */
	private static final Pattern SMILE_PATTERN = Pattern.compile("\\[ee_(\\d{1,2})\\]");

	/** EMOTICONS[N - 1] is the drawable for "[ee_N]". */
	private static final int[] EMOTICONS = {
			R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5, R.drawable.ee_6,
			R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10, R.drawable.ee_11, R.drawable.ee_12,
			R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15, R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18,
			R.drawable.ee_19, R.drawable.ee_20, R.drawable.ee_21, R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24,
			R.drawable.ee_25, R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28, R.drawable.ee_29, R.drawable.ee_30,
			R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35, R.drawable.ee_36,
			R.drawable.ee_37, R.drawable.ee_38, R.drawable.ee_39, R.drawable.ee_40, R.drawable.ee_41, R.drawable.ee_42,
			R.drawable.ee_43, R.drawable.ee_44, R.drawable.ee_45, R.drawable.ee_46, R.drawable.ee_47, R.drawable.ee_48,
			R.drawable.ee_49, R.drawable.ee_50, R.drawable.ee_51, R.drawable.ee_52, R.drawable.ee_53, R.drawable.ee_54,
			R.drawable.ee_55, R.drawable.ee_56, R.drawable.ee_57, R.drawable.ee_58
	};

	/**
	 * A Spannable copy of text with each "[ee_N]" shown as the ee_N drawable. null gives an empty
	 * Spannable.
	 */
	public static Spannable getSmiledText(Context context, String text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
		Matcher matcher = SMILE_PATTERN.matcher(spannable);
		while (matcher.find()) {
			int index = Integer.parseInt(matcher.group(1));
			if (index < 1 || index > EMOTICONS.length) {
				continue;
			}
			spannable.setSpan(new ImageSpan(context, EMOTICONS[index - 1], ImageSpan.ALIGN_BOTTOM),
					matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
