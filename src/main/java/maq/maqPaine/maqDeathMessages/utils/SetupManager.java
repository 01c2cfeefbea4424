/*
 * Prepares the plugin at startup. It makes file-manager calls, registers listeners, runs two
 * initializers and registers a command. Most of this goes through private helpers. Each helper
 * links a call site once and then invokes it. The link runs the bootstrap method, which finds its
 * target by a base-32 id through ReflectionBridge. Each helper stores the site, or the linking
 * error, in its own slot of CallSiteLinkage.cells (indexes 0 to 11). Later calls reuse whatever
 * that slot holds.
 */
package maq.maqPaine.maqDeathMessages.utils;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import maq.maqPaine.maqDeathMessages.commands.DeathMessages;
import maq.maqPaine.maqDeathMessages.inventory.deathmessages.MenuEvents;
import maq.maqPaine.maqDeathMessages.listeners.DeathEvents;
import maq.maqPaine.maqDeathMessages.listeners.JoinEvent;
import maq.maqPaine.maqDeathMessages.utils.files.FileManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class SetupManager {
	
	/**
	 * Makes three calls on the file manager, each with a decoded name and a decoded second
	 * argument. For the second call, that argument is built in a StringBuilder as text, then
	 * File.separator, then more text, so the path uses the platform's separator.
	 */
	public static void setupFiles(FileManager fileManager) {
		char[] chars = "".toCharArray();
		chars[4] ^= 22234;
		String name = StringDecoder.decode(chars, (short) 23989, (byte) 2, true);
		char[] chars1 = "".toCharArray();
		chars1[8] ^= 5799;callFileVoid(fileManager, name, StringDecoder.decode(chars1, (short) 32752, (byte) 1, true));
		char[] chars2 = "".toCharArray();
		chars2[2] ^= 4811;
		String name1 = StringDecoder.decode(chars2, (short) 4063, (byte) 0, true);
		StringBuilder builder = new StringBuilder();
		char[] chars3 = "".toCharArray();
		chars3[3] ^= 9432;
		StringBuilder builder1 = appendSeparator(appendText(builder, StringDecoder.decode(chars3, (short) 19475, (byte) 5, false)), File.separator);
		char[] chars4 = "".toCharArray();
		chars4[13] ^= 25510;callFileVoidB(fileManager, name1, toStringOf(appendText2(builder1, StringDecoder.decode(chars4, (short) 20766, (byte) 1, false))));
		char[] chars5 = "".toCharArray();
		chars5[1] ^= 8433;
		String name2 = StringDecoder.decode(chars5, (short) 28789, (byte) 1, true);
		char[] chars6 = "".toCharArray();
		chars6[7] ^= 2143;callFileVoidC(fileManager, name2, StringDecoder.decode(chars6, (short) 10491, (byte) 5, true));}
			
	/**
	 * Registers three listeners with the server's plugin manager under plugin p, creating new
	 * instances on each call.
	 */
	public static void registerEvents(Plugin p) {
		PluginManager pm = p.getServer().getPluginManager();
		pm.registerEvents(new MenuEvents(), p);
		pm.registerEvents(new DeathEvents(), p);
		pm.registerEvents(new JoinEvent(), p);
	}

	/**
	 * Runs the targets linked in slots 8 and 9, in that order; both take no arguments and return
	 * nothing.
	 */
	public static void registerUtils() {
		runInit();runInit2();}
	
	/**
	 * Looks up a command by its decoded name through getCommand, then passes that PluginCommand
	 * and a new DeathMessages handler to registerCommand.
	 */
	public static void registerCommands() {
		char[] chars = "".toCharArray();
		chars[5] ^= 25478;registerCommand(getCommand(KeyedStringDecoder.decode(chars, (short) 5609, (byte) 4, (short) 4)), new DeathMessages());
	}

	// Links a call site to the method whose id is given in base 32.
	private static Object bootstrap(Object p0, Object p1, Object p2) {
		// p0 is the caller's Lookup, p1 the call-site name and p2 its MethodType. The resolved
		// method is adapted with asType so the site matches the requested type; for example, a
		// name of "10" selects method id 32.
		try {
			if (false) {
				throw (ClassNotFoundException) null;
			}
			return new ConstantCallSite(((MethodHandles.Lookup) p0).unreflect(ReflectionBridge.findMethod(Integer.valueOf((String) p1, 32))).asType((MethodType) p2));
		} catch (ClassNotFoundException | IllegalAccessException e) {
			throw new BootstrapMethodError(e);
		}
	}

	/**
	 * Slot 0 links once, then invokes a three-argument void target. A linking error is stored
	 * instead of the site, so every later call rethrows it.
	 */
	private static void callFileVoid(Object a1, Object a2, Object a3) {
		CallSiteLinkage l = CallSiteLinkage.cells.get(0);
		if (l == null)
			try {
				// The site comes from calling the bootstrap handle with this class's Lookup, a
				// name and methodType1, the same shape that invokeExact uses below.
				l = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
			} catch (LinkageError error) {
				l = CallSiteLinkage.keep(0, null, error);
			}
		try {
			((CallSite) l.get()).getTarget().invokeExact(a1, a2, a3);
		} catch (Throwable thrown) {
			// pass rethrows the target's exception unchanged, checked or not; it never returns,
			// and the throw only satisfies the compiler.
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Resolves the static bootstrap method of SetupManager with type (Object, Object,
	 * Object)Object and caches it in slot 1. Every helper calls this before linking its own slot.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage l = CallSiteLinkage.cells.get(1);
		if (l == null)
			try {
				l = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(SetupManager.class, "", methodType0()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures become a matching LinkageError, so they are stored and
				// rethrown like any other link failure.
				l = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			} catch (LinkageError error) {
				l = CallSiteLinkage.keep(1, null, error);
			}
		// Throws the stored error if the lookup failed; the calling helper catches it as a
		// LinkageError and stores it in its own slot too.
		return (MethodHandle) l.get();
	}

	/**
	 * The type the bootstrap handle must have: lookup, name and type in, call site out, all passed
	 * as Object.
	 */
	private static MethodType methodType0() {
		Class<?>[] parameters = { Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Shape of the three file-manager calls: three Object arguments and no result.
	 */
	private static MethodType methodType1() {
		Class<?>[] parameters = { Object.class, Object.class, Object.class };
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Slot 2 is a two-argument call returning a StringBuilder, used after appendText to add
	 * File.separator.
	 */
	private static StringBuilder appendSeparator(Object a1, Object a2) {
		CallSiteLinkage l = CallSiteLinkage.cells.get(2);
		if (l == null)
			try {
				l = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
			} catch (LinkageError error) {
				l = CallSiteLinkage.keep(2, null, error);
			}
		try {
			// The cast is needed because invokeExact requires the call's static type, return type
			// included, to match methodType2 exactly; without it the call throws
			// WrongMethodTypeException.
			return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(a1, a2);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Shared by the three StringBuilder helpers in slots 2, 3 and 6.
	 */
	private static MethodType methodType2() {
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Slot 3 appends the first text to the empty builder in setupFiles.
	 */
	private static StringBuilder appendText(Object a1, Object a2) {
		CallSiteLinkage l = CallSiteLinkage.cells.get(3);
		if (l == null)
			try {
				l = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
			} catch (LinkageError error) {
				l = CallSiteLinkage.keep(3, null, error);
			}
		try {
			return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(a1, a2);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Slot 4 is the second file-manager call, whose third argument is the joined path.
	 */
	private static void callFileVoidB(Object a1, Object a2, Object a3) {
		CallSiteLinkage l = CallSiteLinkage.cells.get(4);
		if (l == null)
			try {
				l = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
			} catch (LinkageError error) {
				l = CallSiteLinkage.keep(4, null, error);
			}
		try {
			((CallSite) l.get()).getTarget().invokeExact(a1, a2, a3);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Slot 5 takes one Object and returns a String; it turns the finished builder into the path
	 * string.
	 */
	private static String toStringOf(Object a1) {
		CallSiteLinkage l = CallSiteLinkage.cells.get(5);
		if (l == null)
			try {
				l = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
			} catch (LinkageError error) {
				l = CallSiteLinkage.keep(5, null, error);
			}
		try {
			return (String) ((CallSite) l.get()).getTarget().invokeExact(a1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static MethodType methodType3() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 6 appends the text after the separator; its result feeds toStringOf.
	 */
	private static StringBuilder appendText2(Object a1, Object a2) {
		CallSiteLinkage l = CallSiteLinkage.cells.get(6);
		if (l == null)
			try {
				l = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
			} catch (LinkageError error) {
				l = CallSiteLinkage.keep(6, null, error);
			}
		try {
			return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(a1, a2);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Slot 7 is the third file-manager call, with the same void three-argument shape as slots 0
	 * and 4.
	 */
	private static void callFileVoidC(Object a1, Object a2, Object a3) {
		CallSiteLinkage l = CallSiteLinkage.cells.get(7);
		if (l == null)
			try {
				l = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
			} catch (LinkageError error) {
				l = CallSiteLinkage.keep(7, null, error);
			}
		try {
			((CallSite) l.get()).getTarget().invokeExact(a1, a2, a3);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Slot 8 is a no-argument void target, run first by registerUtils.
	 */
	private static void runInit() {
		CallSiteLinkage l = CallSiteLinkage.cells.get(8);
		if (l == null)
			try {
				l = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
			} catch (LinkageError error) {
				l = CallSiteLinkage.keep(8, null, error);
			}
		try {
			((CallSite) l.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static MethodType methodType4() {
		Class<?>[] parameters = {};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Slot 9 is a no-argument void target, run second by registerUtils.
	 */
	private static void runInit2() {
		CallSiteLinkage l = CallSiteLinkage.cells.get(9);
		if (l == null)
			try {
				l = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
			} catch (LinkageError error) {
				l = CallSiteLinkage.keep(9, null, error);
			}
		try {
			((CallSite) l.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	/**
	 * Slot 10 takes the command and its handler as two Objects and returns nothing.
	 */
	private static void registerCommand(Object a1, Object a2) {
		CallSiteLinkage l = CallSiteLinkage.cells.get(10);
		if (l == null)
			try {
				l = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
			} catch (LinkageError error) {
				l = CallSiteLinkage.keep(10, null, error);
			}
		try {
			((CallSite) l.get()).getTarget().invokeExact(a1, a2);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static MethodType methodType5() {
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Slot 11 looks up a command by name and returns it as a PluginCommand.
	 */
	private static PluginCommand getCommand(Object a1) {
		CallSiteLinkage l = CallSiteLinkage.cells.get(11);
		if (l == null)
			try {
				l = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
			} catch (LinkageError error) {
				l = CallSiteLinkage.keep(11, null, error);
			}
		try {
			return (PluginCommand) ((CallSite) l.get()).getTarget().invokeExact(a1);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.pass(thrown);
		}
	}

	private static MethodType methodType6() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(PluginCommand.class, parameters);
	}

	// Caches each linked call site, or the error from linking it, once per cell.
	private static final class CallSiteLinkage {
		/**
		 * Twelve slots, one for each index 0 to 11 used above; a null slot means it is not yet
		 * linked.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(12);
		/**
		 * Holds a CallSite, or for slot 1 the bootstrap MethodHandle; it is null when error is
		 * set.
		 */
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object v, LinkageError e) {
			value = v;
			error = e;
		}

		/**
		 * compareAndSet keeps only the first linkage stored in a slot. A thread that loses the
		 * race gets the winner back, so all callers share one site.
		 */
		static CallSiteLinkage keep(int i, Object v, LinkageError e) {
			cells.compareAndSet(i, null, new CallSiteLinkage(v, e));
			return cells.get(i);
		}

		/**
		 * A stored error is thrown on every call, so a failed link is never retried.
		 */
		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Invokes the bootstrap with (lookup, name, type) and checks the result.
		 * ClassCastException and WrongMethodTypeException are not Errors, so they reach the second
		 * catch and become BootstrapMethodError.
		 */
		static Object site(MethodHandle b, Object... arguments) {
			try {
				Object made = b.invokeWithArguments(arguments);
				if (!(made instanceof CallSite))
					throw new ClassCastException();
				// arguments[2] is the MethodType the helper later passes to invokeExact, so a
				// mismatched target is rejected at link time rather than at call time.
				if (!((CallSite) made).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * For a bootstrap that returns a value: it requires at least two parameters with a Lookup
		 * first. It then converts the bootstrap's result to the class in arguments[2] through an
		 * identity handle.
		 */
		static Object constant(MethodHandle b, Object... arguments) {
			try {
				if ((b.type()).parameterCount() < 2 || (b.type()).parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(b.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned as is. Otherwise the subtype follows
		 * the exception; for example, NoSuchMethodException gives NoSuchMethodError, and anything
		 * unmatched gives IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError)
				return (LinkageError) thrown.getCause();
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException)
				error = new IllegalAccessError(thrown.getMessage());
			if (thrown instanceof NoSuchMethodException)
				error = new NoSuchMethodError(thrown.getMessage());
			if (thrown instanceof NoSuchFieldException)
				error = new NoSuchFieldError(thrown.getMessage());
			// Chains the underlying cause when there is one, else the reflective exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Generic rethrow: T is inferred as an unchecked type at call sites, so checked exceptions
		 * pass through without being declared or wrapped.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
