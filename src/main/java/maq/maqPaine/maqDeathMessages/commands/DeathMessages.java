/*
 * Handles a command by checking its sender and arguments and then messaging that sender. A sender
 * that is not a player, a player lacking a permission, or a call with any arguments each gets a
 * string read from a freshly loaded YAML configuration, and the method returns false; otherwise
 * help is sent and it returns true. Every outside call goes through a private helper that links a
 * call site on first use, caches it in its own slot of a shared array and invokes its target
 * exactly. Slot 1 holds the bootstrap handle that every other slot needs before it can link, and
 * failed links are cached so later calls rethrow the same error.
 */
package maq.maqPaine.maqDeathMessages.commands;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class DeathMessages implements CommandExecutor {
	
	/**
	 * The checks run in a fixed order (sender type, permission, arguments), so a console sender
	 * never reaches the permission check, and only the path that sends help returns true.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
        // This branch uses slots 0, 2 and 3: load a configuration, read a string from it, then
        // send that string to the sender.
        if (!(sender instanceof Player)) {
        	char[] cs = "".toCharArray();
        	cs[2] ^= 0x6b96;
        	YamlConfiguration configuration = loadConfiguration(StringCipher.decode(cs, (short)10722, (byte)5, 0));
        	char[] cs1 = "".toCharArray();
        	cs1[0] ^= 0x3117;
        	sendMessage(sender, getString(configuration, StringCipher.decode(cs1, (short)17367, (byte)0, 0)));
            return false;
        }
        // The cast holds because every non-player sender returned above.
        Player p = (Player) sender;
        char[] cs = "".toCharArray();
        cs[3] ^= 0x4918;
 
        // The permission branch uses slots 4, 5 and 6, which link on their own even though their
        // types match those of slots 0, 2 and 3.
        if (!p.hasPermission(StringCipher.decode(cs, (short)8133, (byte)1, 4))) {
        	
        	char[] cs1 = "".toCharArray();
        	cs1[4] ^= 0x653d;
        	YamlConfiguration configuration = loadConfiguration2(StringCipher.decode(cs1, (short)16293, (byte)3, 1));
        	char[] cs2 = "".toCharArray();
        	cs2[9] ^= 0x322f;
            sendMessage2(p, getString2(configuration, StringCipher.decode(cs2, (short)12204, (byte)4, 0)));
            return false;
            
        }
 
        // Any argument count other than zero is rejected. For example, a single argument gives
        // args.length 1, which leads to a message through slots 7, 8 and 9.
        if (args.length != 0) {
        	
        	char[] cs1 = "".toCharArray();
        	cs1[1] ^= 0xef7;
        	YamlConfiguration configuration = loadConfiguration3(StringCipher.decode(cs1, (short)953, (byte)4, 4));
        	char[] cs2 = "".toCharArray();
        	cs2[3] ^= 0x677f;
            sendMessage3(p, getString3(configuration, StringCipher.decode(cs2, (short)32141, (byte)1, 5)));
            return false;
            
        }
        
        // Help goes through slot 10, with the player passed as Object.
        sendHelp(p);
        return true;
	}

	// Resolves the target method from its base-32 id and binds it to a constant call site.
	private static Object bootstrap(Object caller, Object name, Object type) {try {return new ConstantCallSite(((MethodHandles.Lookup) caller).unreflect(ReflectionBridge.findMethod(Integer.valueOf((String) name, 32))).asType((MethodType) type));} catch(ClassNotFoundException | IllegalAccessException error) {throw new BootstrapMethodError(error);}}

    /**
     * Reads cell 0, and when it is empty builds a call site from the bootstrap handle, this
     * class's lookup, a name and the type (Object)YamlConfiguration. invokeExact needs that exact
     * type, which is why the parameter is Object and the result is cast.
     */
    private static YamlConfiguration loadConfiguration(Object source) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // keep may lose a race to another thread. It returns whatever the cell holds, so
                // all callers use the first stored entry.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configurationType()), null);
            } catch (LinkageError error) {
                // The error is stored, so later calls throw it from get() instead of linking
                // again.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (YamlConfiguration) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged without wrapping it. The throw keyword only
            // satisfies the compiler, because pass never returns.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to a static method of this class with type
     * (Object,Object,Object)Object, the same shape as bootstrap.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(DeathMessages.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective exception is turned into the matching LinkageError before it is
                // cached.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The three parameters receive the lookup, the name and the type, in the order site passes
     * them.
     */
    private static MethodType bootstrapType() {Class<?>[] parameters = new Class<?>[]{Object.class, Object.class, Object.class};return MethodType.methodType(Object.class, parameters);}

    /**
     * (Object)YamlConfiguration, shared by slots 0, 4 and 7.
     */
    private static MethodType configurationType() {Class<?>[] parameters = new Class<?>[]{Object.class};return MethodType.methodType(YamlConfiguration.class, parameters);}

    /**
     * Uses cell 2 and the type (Object,Object)void. The invoke result is discarded because the
     * target returns nothing.
     */
    private static void sendMessage(Object receiver, Object message) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * (Object,Object)void, shared by slots 2, 5 and 8.
     */
    private static MethodType sendType() {Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};return MethodType.methodType(Void.TYPE, parameters);}

    /**
     * Uses cell 3 and the type (Object,Object)String, then casts the exact result back to String.
     */
    private static String getString(Object configuration, Object key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(configuration, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * (Object,Object)String, shared by slots 3, 6 and 9.
     */
    private static MethodType stringType() {Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};return MethodType.methodType(String.class, parameters);}

	// Caches each linked call site, or the error that prevented linking it.
	private static final class CallSiteLinkage {

		/**
		 * Eleven slots, indices 0 to 10, each owned by one helper. A new helper needs an unused
		 * index and a larger array.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(11);

		/**
		 * Holds a CallSite or, in slot 1, a MethodHandle. It is only read when error is null.
		 */
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {this.value=value;this.error=error;}

		/**
		 * compareAndSet only replaces null, so the first entry written wins and never changes
		 * afterwards.
		 */
		static CallSiteLinkage keep(int cell, Object value, LinkageError error) {cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));return cells.get(cell);}

		/**
		 * A stored error is rethrown on every call, so a failed link fails the same way each time.
		 */
		Object get() {if (error != null) {throw error;}return value;}

		/**
		 * Calls the bootstrap with lookup, name and type, and rejects a result that is not a
		 * CallSite or whose target type differs from arguments[2]. Errors pass through, and any
		 * other throwable is wrapped in BootstrapMethodError. For loadConfiguration, arguments[2]
		 * is (Object)YamlConfiguration, and bootstrap's asType yields that type.
		 */
		static Object site(MethodHandle bootstrap, Object ... arguments) {try {Object made = bootstrap.invokeWithArguments(arguments);if (!(made instanceof CallSite)) {throw new ClassCastException();}if (!((CallSite)made).getTarget().type().equals(arguments[2])) {throw new WrongMethodTypeException();}return made;}
		                 catch (Error error) {throw error;}catch (Throwable thrown) {throw new BootstrapMethodError(thrown);}}

		/**
		 * Requires a bootstrap with at least two parameters, the first being a Lookup. It then
		 * runs the bootstrap's result through an identity handle of the class in arguments[2],
		 * converting it to that class.
		 */
		static Object constant(MethodHandle bootstrap, Object ... arguments) 
		{
			try 
			{
				
				if (bootstrap.type().parameterCount() < 2||bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) 
				{
					throw new BootstrapMethodError();
				}
				
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
				
			} 
			catch (Error error) {throw error;}catch (Throwable thrown) {throw new BootstrapMethodError(thrown);}
			
		}

		/**
		 * Returns the cause directly when it is already a LinkageError. Otherwise it maps
		 * IllegalAccessException to IllegalAccessError, NoSuchMethodException to NoSuchMethodError
		 * and NoSuchFieldException to NoSuchFieldError, defaults to IncompatibleClassChangeError,
		 * and sets the cause to the original cause or the exception itself.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {if (thrown.getCause() instanceof LinkageError) {return (LinkageError)thrown.getCause();}LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());if (thrown instanceof IllegalAccessException) {error = new IllegalAccessError(thrown.getMessage());}if (thrown instanceof NoSuchMethodException) {error = new NoSuchMethodError(thrown.getMessage());}if (thrown instanceof NoSuchFieldException) {error = new NoSuchFieldError(thrown.getMessage());}error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());return error;}

		/**
		 * Because T is erased, the cast does not check anything at runtime, so even a checked
		 * exception escapes without being declared or wrapped.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {throw (T)thrown;}

	}

    /**
     * Same as loadConfiguration, but with cell 4, so the permission branch has its own linked
     * site.
     */
    private static YamlConfiguration loadConfiguration2(Object source) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configurationType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (YamlConfiguration) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as sendMessage, but with cell 5.
     */
    private static void sendMessage2(Object receiver, Object message) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as getString, but with cell 6.
     */
    private static String getString2(Object configuration, Object key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(configuration, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as loadConfiguration, but with cell 7, for the argument branch.
     */
    private static YamlConfiguration loadConfiguration3(Object source) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configurationType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (YamlConfiguration) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as sendMessage, but with cell 8.
     */
    private static void sendMessage3(Object receiver, Object message) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as getString, but with cell 9.
     */
    private static String getString3(Object configuration, Object key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(configuration, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * Uses cell 10, the last index of the array, with the type (Object)void.
     */
    private static void sendHelp(Object player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", helpType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    
    /**
     * (Object)void, used only by slot 10.
     */
    private static MethodType helpType() {Class<?>[] parameters = new Class<?>[]{Object.class};return MethodType.methodType(Void.TYPE, parameters);}
    
}
