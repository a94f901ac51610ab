// Stand-in for the host product's message catalogue (the host can't be had here): without the
// host's translations, a message key is turned into readable text, e.g.
// "PADUR_PLEASE_SELECT_ONE_OR_MORE_SMI-S_ARRAYS" -> "Please select one or more SMI-S arrays".
package com.cs.core.i18n;

import java.util.Locale;

public final class AppMessages {

	private AppMessages() {
	}

	public static String get(Locale locale, String key) {
		if (key == null) {
			return "";
		}
		String[] words = key.replaceFirst("^[A-Z]+_", "").split("_+");
		StringBuilder text = new StringBuilder();
		for (String w : words) {
			if (w.isEmpty()) {
				continue;
			}
			// words with other characters than letters (SMI-S, IDs) keep their case
			String word = w.chars().allMatch(Character::isLetter) ? w.toLowerCase(Locale.ROOT) : w;
			if (text.length() == 0) {
				word = Character.toUpperCase(word.charAt(0)) + word.substring(1);
			} else {
				text.append(' ');
			}
			text.append(word);
		}
		return text.toString();
	}
}
