// Stand-in by the owner's rule: the decoder of a hidden string, which decodes nothing.
package maq.maqPaine.maqDeathMessages.mysql;

final class StringDecoder {
	static String decode(char[] chars, short key, short shift, byte offset) {
		throw new UnsupportedOperationException("the string stays hidden");
	}
}
