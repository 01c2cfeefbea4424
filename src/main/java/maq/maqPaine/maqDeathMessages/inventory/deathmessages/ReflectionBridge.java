package maq.maqPaine.maqDeathMessages.inventory.deathmessages;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ReflectionBridge {

	private static final Object[] memberCache;
	private static final Class[] classCache;

	private static final int[] memberHashes;
	private static final short[] classIndexes;

	private static final int xorSeed;
	private static final int addSeed;

	static {

		// Seeds
		final char[] xs = "".toCharArray();
		xs[8] ^= 0x27dc;
		xorSeed = Integer.parseInt(StringDecryptorA.decrypt(xs, (short) 24174, (byte) 0, (byte) 3));

		final char[] as = "".toCharArray();
		as[8] ^= 0x49b6;
		addSeed = Integer.parseInt(StringDecryptorA.decrypt(as, (short) 27602, (byte) 1, (byte) 0));

		// Cache
		memberCache = new Object[25];
		classCache = new Class[11];

		// Member hashes
		memberHashes = new int[25];
		final char[] hs = "".toCharArray();
		hs[33] ^= 0x6110;
		final char[] hc = StringDecryptorA.decrypt(hs, (short) 23360, (byte) 1, (byte) 2)
				.toCharArray();
		for (int i = 0; i < 25; i++) {
			memberHashes[i] = hc[i * 2] | ((int) hc[i * 2 + 1]) << 16;
		}

		// Class indexes
		classIndexes = new short[25];
		final char[] cs = "".toCharArray();
		cs[2] ^= 0x18f3;
		final char[] ci = StringDecryptorA.decrypt(cs, (short) 13238, (byte) 5, (byte) 3).toCharArray();
		for (int i = 0; i < 25; i++) {
			classIndexes[i] = (short) ci[i];
		}
	}

	private static Class resolveClass(final int mi, final int ck) {
		final int ci = ((classIndexes[mi] & 0xffff) + ck) % 11;
		Class c = classCache[ci];
		if (c != null) return c;
		c = loadClass(ci);
		classCache[ci] = c;
		return c;
	}

	private static Class loadClass(final int ci) {
		try {
			final String cn = switch (ci) {
				case 0 -> {
					final char[] cs = "".toCharArray();
					cs[10] ^= 0x466d;
					yield StringDecryptorB.decrypt(cs, (short) 8469, 3, 2);
				}
				case 1 -> {
					final char[] cs = "".toCharArray();
					cs[3] ^= 0x18bd;
					yield StringDecryptorB.decrypt(cs, (short) 4797, 0, 5);
				}
				case 2 -> {
					final char[] cs = "".toCharArray();
					cs[9] ^= 0x69a8;
					yield StringDecryptorB.decrypt(cs, (short) 19936, 0, 1);
				}
				case 3 -> {
					final char[] cs = "".toCharArray();
					cs[9] ^= 0x77b8;
					yield StringDecryptorB.decrypt(cs, (short) 17546, 3, 0);
				}
				case 4 -> {
					final char[] cs = "".toCharArray();
					cs[13] ^= 0x1ae9;
					yield StringDecryptorB.decrypt(cs, (short) 12312, 3, 0);
				}
				case 5 -> {
					final char[] cs = "".toCharArray();
					cs[13] ^= 0x70e8;
					yield StringDecryptorB.decrypt(cs, (short) 19490, 4, 0);
				}
				case 6 -> {
					final char[] cs = "".toCharArray();
					cs[32] ^= 0x71eb;
					yield StringDecryptorB.decrypt(cs, (short) 735, 0, 0);
				}
				case 7 -> {
					final char[] cs = "".toCharArray();
					cs[4] ^= 0x6060;
					yield StringDecryptorB.decrypt(cs, (short) 32526, 4, 5);
				}
				case 8 -> {
					final char[] cs = "".toCharArray();
					cs[37] ^= 0x1a19;
					yield StringDecryptorB.decrypt(cs, (short) 8666, 0, 1);
				}
				case 9 -> {
					final char[] cs = "".toCharArray();
					cs[5] ^= 0x7f63;
					yield StringDecryptorB.decrypt(cs, (short) 17768, 5, 5);
				}
				case 10 -> {
					final char[] cs = "".toCharArray();
					cs[15] ^= 0x5577;
					yield StringDecryptorB.decrypt(cs, (short) 9308, 5, 1);
				}
				default -> throw new NoClassDefFoundError(Integer.toString(ci));
			};
			return Class.forName(cn);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	static Method findMethod(final int mi) {
		final int kh = ((mi + 1884754327 ^ xorSeed) - 1510869107 ^ 0x4a0caaac) + addSeed;
		final int ck = kh >>> 16;
		final int ni = kh & 0xffff;
		Method m = (Method) memberCache[ni];
		if (m != null) return m;
		final Class origin = resolveClass(ni, ck);
		Class c = origin;
		final int expected = memberHashes[ni];
		while (c != null) {
			final Method[] methods = c.isInterface() ? c.getMethods() : c.getDeclaredMethods();
			for (Method mth : methods) {
				int h = ck * 31 + mth.getName().hashCode();
				h *= 31;
				h += 40;
				final Class[] params = mth.getParameterTypes();
				for (int i = 0; i < params.length; i++) {
					final Class p = params[i];
					if (i != 0) {
						h *= 31;
						h += 44;
					}
					h *= 31;
					h += p.getName().hashCode();
				}
				h *= 31;
				h += 41;
				h *= 31;
				h += mth.getReturnType().getName().hashCode();
				if (expected == (h * 31) + ck) {
					mth.setAccessible(true);
					memberCache[ni] = mth;
					return mth;
				}
			}
			c = c.getSuperclass();
		}
		c = origin;
		while (c != null) {
			for (Class iface : c.getInterfaces()) {
				for (Method mth : iface.getMethods()) {
					int h = ck * 31 + mth.getName().hashCode();
					h *= 31;
					h += 40;
					final Class[] params = mth.getParameterTypes();
					for (int i = 0; i < params.length; i++) {
						final Class p = params[i];
						if (i != 0) {
							h *= 31;
							h += 44;
						}
						h *= 31;
						h += p.getName().hashCode();
					}
					h *= 31;
					h += 41;
					h *= 31;
					h += mth.getReturnType().getName().hashCode();
					if (expected == (h * 31) + ck) {
						mth.setAccessible(true);
						memberCache[ni] = mth;
						return mth;
					}
				}
			}
			c = c.getSuperclass();
		}
		return null;
	}

	static Object invokeStatic(final int mi, final Object[] args) {
		try {
			final Method m = findMethod(mi);
			if (m == null) throw new NoSuchMethodError(Integer.toString(mi));
			return m.invoke(null, args);
		} catch (InvocationTargetException e) {
			throw rethrow(e.getTargetException());
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	static Object invokeVirtual(final Object obj, final int mi, final Object[] args) {
		try {
			final Method m = findMethod(mi);
			if (m == null) throw new NoSuchMethodError(Integer.toString(mi));
			return m.invoke(obj, args);
		} catch (InvocationTargetException e) {
			throw rethrow(e.getTargetException());
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	static Object newInstance(final int mi, final Object[] args) {
		try {
			final int kh = ((mi + 1884754327 ^ xorSeed) - 1510869107 ^ 0x4a0caaac) + addSeed;
			final int ck = kh >>> 16;
			final int ni = kh & 0xffff;
			final Class c = resolveClass(ni, ck);
			Constructor m = (Constructor) memberCache[ni];
			if (m != null) return m.newInstance(args);
			final int expected = memberHashes[ni];
			for (Constructor cons : c.getDeclaredConstructors()) {
				int h = ck;
				h *= 31;
				h += 40;
				final Class[] params = cons.getParameterTypes();
				for (int i = 0; i < params.length; i++) {
					final Class p = params[i];
					if (i != 0) {
						h *= 31;
						h += 44;
					}
					h *= 31;
					h += p.getName().hashCode();
				}
				h *= 31;
				h += 41;
				if (expected == (h * 31) + ck) {
					cons.setAccessible(true);
					memberCache[ni] = cons;
					m = cons;
					break;
				}
			}
			if (m == null) throw new NoSuchMethodError(Integer.toString(ni));
			return m.newInstance(args);
		} catch (InvocationTargetException e) {
			throw rethrow(e.getTargetException());
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static Field findField(final int fi) throws Throwable {
		final int kh = ((fi + 1884754327 ^ xorSeed) - 1510869107 ^ 0x4a0caaac) + addSeed;
		final int ck = kh >>> 16;
		final int ni = kh & 0xffff;
		final Class origin = resolveClass(ni, ck);
		Class c = origin;
		Field f = (Field) memberCache[ni];
		if (f != null) return f;
		final int expected = memberHashes[ni];
		while (c != null) {
			for (Field fld : c.getDeclaredFields()) {
				int h = ck;
				h *= 31;
				h += fld.getName().hashCode();
				h *= 31;
				h += 58;
				h *= 31;
				h += fld.getType().getName().hashCode();
				if (expected == (h * 31) + ck) {
					fld.setAccessible(true);
					memberCache[ni] = fld;
					return fld;
				}
			}
			c = c.getSuperclass();
		}
		c = origin;
		while (c != null) {
			for (Class iface : c.getInterfaces()) {
				for (Field fld : iface.getFields()) {
					int h = ck;
					h *= 31;
					h += fld.getName().hashCode();
					h *= 31;
					h += 58;
					h *= 31;
					h += fld.getType().getName().hashCode();
					if (expected == (h * 31) + ck) {
						fld.setAccessible(true);
						memberCache[ni] = fld;
						return fld;
					}
				}
			}
			c = c.getSuperclass();
		}
		return null;
	}

	static Object getField(final Object obj, final int fi) {
		try {
			final Field f = findField(fi);
			if (f == null) throw new NoSuchFieldError(Integer.toString(fi));
			return f.get(obj);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	static void setField(final Object obj, final int fi, final Object val) throws Throwable {
		final Field f = findField(fi);
		if (f == null) throw new NoSuchFieldError(Integer.toString(fi));
		f.set(obj, val);
	}

	static Object getStatic(final int fi) {
		return getField(null, fi);
	}

	static void setStatic(final int fi, final Object val) {
		try {
			setField(null, fi, val);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked", "TypeParameterUnusedInFormals" })
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
