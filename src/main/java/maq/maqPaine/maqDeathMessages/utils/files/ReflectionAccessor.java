// Stand-in by the owner's rule: the bridge to a hidden member reference, which resolves nothing.
package maq.maqPaine.maqDeathMessages.utils.files;

import java.lang.reflect.Method;

final class ReflectionAccessor {
	static Method findMethod(int key) throws ClassNotFoundException {
		throw new UnsupportedOperationException("the reference stays hidden");
	}
}
