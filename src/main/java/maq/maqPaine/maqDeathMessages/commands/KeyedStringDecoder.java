// Stand-in by the owner's rule: the decoder of a hidden string, which decodes nothing.
package maq.maqPaine.maqDeathMessages.commands;

final class KeyedStringDecoder {
	static String decode(char[] chars, short key, byte shift, int offset) {
		throw new UnsupportedOperationException("the string stays hidden");
	}
}
