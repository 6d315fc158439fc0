package com.selnolio.incomingcall.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * Raw Comparator: any element that is not a Map throws ClassCastException in compare.
 */
public class ContactNameComparator implements Comparator {
	private Collator collator;

	/**
	 * Uses a Chinese collator for name ordering
	 */
	public ContactNameComparator() {
		collator = Collator.getInstance(Locale.CHINA);
	}

	public int compareByName(Map<String, String> m1, Map<String, String> m2) {
		int ret = 0;
		
		// Null maps and names sort first, two of them are equal, otherwise compare names with the
		// collator
		if (m1 == null) {
			ret = m2 == null ? 0 : -1;
		} else if (m2 == null) {
			ret = 1;
		} else {
			String str1 = m1.get("name"), str2 = m2.get("name");
			
			// A missing name sorts before a name.
			if (str1 == null || str2 == null) {
				ret = str1 == null ? (str2 == null ? 0 : -1) : 1;
			} else if (collator == null) {
				ret = str1.hashCode() - str2.hashCode();
			} else {
				// The collator result is reduced to -1, 0 or 1.
				ret = collator.compare(str1, str2) < 0 ? -1 : (collator.compare(str1, str2) > 0 ? 1 : 0);
			}
		}
		
		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compare(Object o1, Object o2) {
		return compareByName((Map<String, String>)o1, (Map<String, String>)o2);
	}
}
