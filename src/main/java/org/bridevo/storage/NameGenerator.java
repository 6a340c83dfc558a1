/*
 * Turns bytes into a lowercase name by walking TrigramTable counts. data[0] picks an opening
 * trigram weighted over the whole table, then each further letter is chosen by one byte, weighted
 * by the counts that follow the previous two letters. The same bytes and table always give the
 * same name.
 */
package org.bridevo.storage;

import java.security.InvalidParameterException;

class NameGenerator {

	TrigramTable table = new TrigramTable();

	/**
	 * Builds a lowercase name of the given length by picking letters weighted by
	 * trigram frequencies, using the given bytes as selectors.
	 */
	public String generate(byte[] data, int length) {

		if (data.length < length) {
			throw new InvalidParameterException();
		}

		StringBuilder builder = new StringBuilder(length);

		int selector = (data[0] & 0xFF);
		double divisor = 255f;

		// Scales the byte into the cumulative count range: 128/255 × 1000 ≈ 501, so the first
		// trigram whose running sum exceeds 501 is chosen.
		long value = (long) ((selector / divisor) * (table.total()));
		long sum = 0;

		chooser: for (int charOne = 0; charOne < 26; charOne++) {
			for (int charTwo = 0; charTwo < 26; charTwo++) {
				for (int charThree = 0; charThree < 26; charThree++) {

					sum += table.count(charOne, charTwo, charThree);
					if (sum > value) {
						builder.append(Character.toChars(charOne + 'a'));
						builder.append(Character.toChars(charTwo + 'a'));
						builder.append(Character.toChars(charThree + 'a'));
						break chooser;
					}
				}
			}
		}

		for (int index = 3; index < length; index++) {
			int charOne = 0;
			int charTwo = 0;

			final int size = builder.length();

			// Positions past the text built so far fall back to letter 0, 'a'.
			if (index - 2 < size) {
				charOne = builder.charAt(index - 2) - 'a';
			}

			if (index - 1 < size) {
				charTwo = builder.charAt(index - 1) - 'a';
			}

			sum = 0;
			for (int letter = 0; letter < 26; letter++) {
				sum += table.count(charOne, charTwo, letter);
			}

			// No trigram continues these two letters, so the name ends shorter than length.
			if (sum == 0) {
				break;
			}

			// Bytes data[2] through data[length-2] drive these letters; data[1] is not read.
			selector = (data[index - 1] & 0xFF);
			divisor = 255f;

			value = (long) ((selector / divisor) * (sum));
			sum = 0;

			for (int charThree = 0; charThree < 26; charThree++) {
				sum += table.count(charOne, charTwo, charThree);
				if (sum > value) {
					builder.append(Character.toChars(charThree + 'a'));
					break;
				}
			}
		}

		return builder.toString();
	}
}
