/*
 * Routes two text helpers through method-handle call sites that are linked lazily. colorize and
 * sendmsg pass their arguments to private wrappers. On first use, each wrapper gets a
 * ConstantCallSite from the bootstrap mH and caches it in CallSiteLinkage.cells, then calls its
 * target with invokeExact. Cell 0 holds the colorize site, cell 1 the handle to mH and cell 2 the
 * message site.
 */
package maq.maqPaine.maqDeathMessages.utils;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.command.CommandSender;

public class Utils {
    public static String colorize(final String message) {
        // The '&' character goes in as the first argument of the cell-0 site; what happens to it
        // depends on the method that site links to.
        return colorizeCall('&', message);
    }

    public static void sendmsg(final CommandSender sender, final String message) {
        // Both extra string arguments are built at run time: the first char of each array is XORed
        // with a mask, then the array and three short parameters go to TextDecoder.decode.
        char[] cs = "\u0505\u2b72".toCharArray();
		cs[0] ^= 0x5024;
		String loader = TextDecoder.decode(cs,(short)12864,(short)1,(short)5);
        char[] cs1 = "\u5785\u6d03".toCharArray();
		cs1[0] ^= 0x6183;
       // The message and the two derived strings go to the cell-2 site, and the sender receives
       // that site's String result.
       sender.sendMessage(messageCall(message,loader,TextDecoder.decode(cs1,(short)25183,(short)2,(short)2)));
    }

    // Bootstrap for the call sites below; found by name through findStatic.
    private static Object mH (final Object lookup,
final Object token,
final Object mt) {
try {
if (false) {
throw (ClassNotFoundException) null;
}
// The token is parsed as a base-32 integer to choose the Method, which is unreflected and adapted
// with asType to mt, so the site's target type equals mt as createSite requires.
return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectionBridge.findMethod(Integer.valueOf((String) token, 32))).asType((MethodType) mt));
} catch (ClassNotFoundException | IllegalAccessException e) {
throw new BootstrapMethodError(e);
}
}

private static MethodHandle bootstrapHandle() {
CallSiteLinkage lk = CallSiteLinkage.cells.get(1);
if (lk == null) {
try {
// findStatic needs mH's exact (Object,Object,Object)Object type; a checked reflection failure is
// turned into a LinkageError so the cell can cache it.
lk = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(Utils.class, "mH", bootstrapType()), null);
} catch (ReflectiveOperationException x) {
lk = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(x));
} catch (LinkageError x) {
lk = CallSiteLinkage.keep(1, null, x);
}
}
return (MethodHandle) lk.get();
}

private static MethodType bootstrapType() {
return MethodType.methodType(Object.class, new Class<?>[] {
Object.class, Object.class, Object.class
});

}

private static MethodType colorizeType() {
    return MethodType.methodType(String.class, new Class<?>[] {
        char.class, Object.class
    });

}

private static MethodType messageType() {
    return MethodType.methodType(String.class, new Class<?>[] {
        Object.class, Object.class, Object.class 
    });

}

private static String colorizeCall(final char ch,
    final Object string) {
     CallSiteLinkage lk = CallSiteLinkage.cells.get(0);
if (lk == null) {
try {lk = CallSiteLinkage.keep(0, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "-8i57rg", colorizeType()), null);
} catch (LinkageError x) {
lk = CallSiteLinkage.keep(0, null, x);
}
}
try {
// invokeExact needs these static types, char and Object in and a String cast out, to match
// colorizeType exactly, which is why the parameters are declared Object.
return (String) ((CallSite) lk.get()).getTarget().invokeExact(ch, string);
} catch (Throwable thrown) {
throw CallSiteLinkage.pass(thrown);
}
}

private static String messageCall(final Object message,
    final Object string,
final Object string1) {
     CallSiteLinkage lk = CallSiteLinkage.cells.get(2);
if (lk == null) {
try {lk = CallSiteLinkage.keep(2, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "-r7v7qh", messageType()), null);
} catch (LinkageError x) {
lk = CallSiteLinkage.keep(2, null, x);
}
}
try {
return (String) ((CallSite) lk.get()).getTarget().invokeExact(message, string, string1);
} catch (Throwable thrown) {
throw CallSiteLinkage.pass(thrown);
}
}

// Holds a linked value for a cell, or the error raised while linking it.
private static final class CallSiteLinkage {
final Object value;
final LinkageError error;
CallSiteLinkage(final Object value,
final LinkageError error) {
this.value = value;
this.error = error;
}
static Object createSite(final MethodHandle bootstrapper,
final Object lookup,
final Object identifier,
final Object mt) {
try {

// The bootstrap receives the lookup, the token and the wanted type; a result that is not a
// CallSite, or whose target type differs from mt, is rejected and wrapped in BootstrapMethodError.
Object made = bootstrapper.invokeWithArguments(lookup, identifier, mt);
if (! (made instanceof CallSite)) throw new ClassCastException();
if (!((CallSite) made).getTarget().type().equals(mt)) throw new WrongMethodTypeException();
return made;
} catch (Error x) {
throw x;
} catch (Throwable thrown) {
throw new BootstrapMethodError(thrown);
}

}

static Object createConstant(final MethodHandle bootstrapper,
final Object lookup,
final Object name,
final Object type) {
try {
if (bootstrapper.type().parameterCount() < 2 ||
bootstrapper.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
return MethodHandles.identity((Class<?>) type).invoke(bootstrapper.invokeWithArguments(lookup, name, type));
} catch (Error x) {
throw x;
} catch (Throwable thrown) {
throw new BootstrapMethodError(thrown);
}
}

// Rethrows any throwable without declaring it.
static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
     // The cast to T is erased, so the original throwable leaves unchanged, checked or not; the
     // RuntimeException return type only lets callers write throw pass(...).
     throw (T) thrown;
}

static LinkageError failure(final ReflectiveOperationException x) {
if (x.getCause() instanceof LinkageError) return (LinkageError) x.getCause();
LinkageError error = new IncompatibleClassChangeError(x.getMessage());
if (x instanceof IllegalAccessException) error = new IllegalAccessError(x.getMessage());
if (x instanceof NoSuchMethodException) error = new NoSuchMethodError(x.getMessage());
if (x instanceof NoSuchFieldException) error = new NoSuchFieldError(x.getMessage());
error.initCause((x.getCause() == null) ? x : x.getCause());
return error;
}
static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
static CallSiteLinkage keep(final int cell,
final Object v,
final LinkageError x) {
// Only the first write to an empty cell succeeds; returning the cell's current content makes
// racing threads all use the same linkage.
cells.compareAndSet(cell,null,new CallSiteLinkage(v,x));
return cells.get(cell);
}
Object get() {
if (error != null) throw error;
return value;
}
}
}
