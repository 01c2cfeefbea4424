// Stand-in by the owner's rule: the decoder of a hidden string, which decodes nothing.
package maq.maqPaine.maqDeathMessages.utils;

final class TextDecoder {
	static String decode(char[] chars, short key, short shift, short offset) {
		throw new UnsupportedOperationException("the string stays hidden");
	}
}
