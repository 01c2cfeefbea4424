// Stand-in by the owner's rule: the bridge to a hidden member reference, which resolves nothing.
package maq.maqPaine.maqDeathMessages.mysql;

import java.lang.reflect.Method;

final class MemberLookup {
	static Method findMethod(int key) {
		throw new UnsupportedOperationException("the reference stays hidden");
	}
}
