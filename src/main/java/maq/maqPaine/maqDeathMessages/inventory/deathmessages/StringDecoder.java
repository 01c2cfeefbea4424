// Stand-in by the owner's rule: the decoder of a hidden string, which decodes nothing.
package maq.maqPaine.maqDeathMessages.inventory.deathmessages;

final class StringDecoder {
	static String decode(char[] chars, short key, byte shift, byte offset) {
		throw new UnsupportedOperationException("the string stays hidden");
	}
}
