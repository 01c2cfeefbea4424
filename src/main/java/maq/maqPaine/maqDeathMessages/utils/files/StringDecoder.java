// Stand-in by the owner's rule: the decoder of a hidden string, which decodes nothing.
package maq.maqPaine.maqDeathMessages.utils.files;

final class StringDecoder {
	static String decode(char[] chars, short key, int shift, boolean flag) {
		throw new UnsupportedOperationException("the string stays hidden");
	}
}
