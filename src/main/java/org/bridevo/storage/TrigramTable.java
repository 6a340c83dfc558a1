package org.bridevo.storage;

/**
 * Letter trigram weights for NameGenerator: a letter that changes between vowel and consonant
 * weighs more, so generated names read as words.
 */
class TrigramTable {

	private static final String VOWELS = "aeiou";

	private long total = -1;

	long count(int charOne, int charTwo, int charThree) {
		boolean vowelTwo = VOWELS.indexOf('a' + charTwo) >= 0;
		boolean vowelThree = VOWELS.indexOf('a' + charThree) >= 0;
		if (vowelTwo != vowelThree) {
			return VOWELS.indexOf('a' + charOne) >= 0 == vowelTwo ? 1 : 4;
		}
		return 1;
	}

	long total() {
		if (total < 0) {
			long sum = 0;
			for (int one = 0; one < 26; one++) {
				for (int two = 0; two < 26; two++) {
					for (int three = 0; three < 26; three++) {
						sum += count(one, two, three);
					}
				}
			}
			total = sum;
		}
		return total;
	}
}
