// Stand-in by the owner's rule: the decoder of a hidden string, which decodes nothing.
package maq.maqPaine.maqDeathMessages.utils.files;

final class StringDecryptor {
	static String decrypt(char[] chars, short key, boolean flag, int offset) {
		throw new UnsupportedOperationException("the string stays hidden");
	}
}
