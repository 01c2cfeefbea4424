// Stand-in by the owner's rule: the decoder of a hidden string, which decodes nothing.
package maq.maqPaine.maqDeathMessages.inventory.deathmessages;

final class StringDecryptorB {
	static String decrypt(char[] chars, short key, int shift, int offset) {
		throw new UnsupportedOperationException("the string stays hidden");
	}
}
