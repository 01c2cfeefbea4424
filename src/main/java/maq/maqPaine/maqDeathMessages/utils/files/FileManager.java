/*
 * Keeps a shared registry of YAML file wrappers keyed by id and reaches it only through call sites
 * linked lazily. add stores a new YamlFileUtil under an id, and the static get, save and reload
 * look entries up, save one or reload every stored value. Each private wrapper links its site on
 * first use through the bootstrap FI, whose handle is cached in cell 1. It then stores the site,
 * or the linking error, in its own slot of CallSiteLinkage.cells, ten slots in all.
 */
package maq.maqPaine.maqDeathMessages.utils.files;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class FileManager {
    private Plugin instance;
    /**
     * The field is static yet every constructor call replaces it, so get, save and reload no
     * longer see entries added through an earlier FileManager.
     */
    private static HashMap<String,YamlFileUtil> files;

    public FileManager(Plugin instance){
        this.instance = instance;
        files = new HashMap<String,YamlFileUtil>();
    } 

    public void add(String id,String filename) {
        // The map, the id and a new YamlFileUtil built from the filename and the plugin go to the
        // cell-0 site; its Object result is ignored.
        putFile(files,id,(new YamlFileUtil(filename, instance)));
    }

    public static YamlConfiguration get(String id){
        // Returns null when the cell-2 site reports the id as absent; otherwise the entry from
        // getFile goes to getConfiguration.
        return containsFile(files,id) ? getConfiguration(getFile(files,id)) : null;
    }

    public static void save(String id){
        // An absent id makes save do nothing; containsFile2 and getFile2 use their own cells 5 and
        // 7 although they link the same tokens and types as containsFile and getFile.
        if(containsFile2(files,id)){
            saveFile(getFile2(files,id));
        }
        
    }

    public static void reload(){
        // Each element of the collection from the cell-8 site is passed to reloadFile as a plain
        // Object; an empty collection reloads nothing.
        for (Object file :fileValues(files)){
            reloadFile(file);
        }
    }

    // Bootstrap for the call sites below; found by name through findStatic.
    private static Object FI(final Object lookup,
final Object token,
final Object mt) {
try {
if (false) {
throw (ClassNotFoundException) null;
}
// The token is read as a base-32 integer to choose a Method, which is unreflected, adapted to mt
// and fixed in a ConstantCallSite.
return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectionAccessor.findMethod(Integer.valueOf((String) token, 32))).asType((MethodType) mt));
} catch (ClassNotFoundException | IllegalAccessException e) {
throw new BootstrapMethodError(e);
}
}

private static MethodHandle bootstrapHandle() {
CallSiteLinkage lk = CallSiteLinkage.cells.get(1);
if (lk == null) {
try {
// Every wrapper reuses the first resolution of FI, successful or failed, since keep never
// overwrites a filled cell.
lk = CallSiteLinkage.keep(1,
MethodHandles.lookup().findStatic(FileManager.class,"FI",bootstrapType()),
null);
} catch (ReflectiveOperationException x) {
lk = CallSiteLinkage.keep(1,
null,
CallSiteLinkage.failure(x));
} catch (LinkageError x) {
lk = CallSiteLinkage.keep(1,
null, x);
}
}
return (MethodHandle) lk.get();
}

private static MethodType bootstrapType() {
return MethodType.methodType(Object.class,
new Class<?>[] {
Object.class, Object.class, Object.class
});
}

private static boolean containsFile(final Object instances,
final Object key) {
 CallSiteLinkage lk = CallSiteLinkage.cells.get(2);
if (lk == null) {
try {lk = CallSiteLinkage.keep(2,
CallSiteLinkage.createSite(bootstrapHandle(),
                             MethodHandles.lookup(),
                             "-mi7okt",
                             containsType()),
null);
} catch (LinkageError x) {
lk = CallSiteLinkage.keep(2,
null, x);
}
}
try {
// invokeExact demands the exact (Object,Object)boolean type from containsType, hence the Object
// parameters and the boolean cast.
return (boolean) ((CallSite) lk.get()).getTarget().invokeExact(instances, key);
} catch (Throwable thrown) {
// Any throwable from the target, checked or not, leaves unchanged through pass.
throw CallSiteLinkage.<RuntimeException>pass(thrown);
}
}

private static boolean containsFile2(final Object instances,
final Object key) {
 CallSiteLinkage lk = CallSiteLinkage.cells.get(5);
if (lk == null) {
try {lk = CallSiteLinkage.keep(5,
CallSiteLinkage.createSite(bootstrapHandle(),
                             MethodHandles.lookup(),
                             "-mi7okt",
                             containsType()),
null);
} catch (LinkageError x) {
lk = CallSiteLinkage.keep(5,
null, x);
}
}
try {
return (boolean) ((CallSite) lk.get()).getTarget().invokeExact(instances, key);
} catch (Throwable thrown) {
throw CallSiteLinkage.<RuntimeException>pass(thrown);
}
}
private static MethodType containsType() {
return MethodType.methodType(Boolean.TYPE,
new Class<?>[] {
Object.class, Object.class
});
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
Object made = bootstrapper.invokeWithArguments(lookup, identifier, mt);
if (! (made instanceof CallSite)) throw new ClassCastException();
// A mismatch here would break the later invokeExact, so it is caught at link time; like the
// ClassCastException above, the catch below wraps it in BootstrapMethodError.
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
     throw (T) thrown;
}

static LinkageError failure(final ReflectiveOperationException x) {
// A cause that is already a LinkageError is returned as is; otherwise the error type follows the
// exception type, IncompatibleClassChangeError by default, and keeps the original cause, or the
// exception itself when there is none. For example, a NoSuchMethodException with no cause becomes
// a NoSuchMethodError caused by that exception.
if (x.getCause() instanceof LinkageError) return (LinkageError) x.getCause();
LinkageError error = new IncompatibleClassChangeError(x.getMessage());
if (x instanceof IllegalAccessException) error = new IllegalAccessError(x.getMessage());
if (x instanceof NoSuchMethodException) error = new NoSuchMethodError(x.getMessage());
if (x instanceof NoSuchFieldException) error = new NoSuchFieldError(x.getMessage());
error.initCause((x.getCause() == null) ? x : x.getCause());
return error;
}
/**
 * Indexes 0 to 9 give one slot per wrapper plus slot 1 for the bootstrap handle; a slot never
 * changes once filled.
 */
static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(10);
static CallSiteLinkage keep(final int cell,
final Object v,
final LinkageError x) {
cells.compareAndSet(cell,null,new CallSiteLinkage(v,x));
return cells.get(cell);
}
Object get() {
// Once a failure is stored, every later call through that wrapper rethrows the same error instead
// of linking again.
if (error != null) throw error;
return value;
}
}
private static Object putFile(final Object instances,
final Object key,
final Object value) {
 CallSiteLinkage lk = CallSiteLinkage.cells.get(0);
if (lk == null) {
// The put site reuses bootstrapType, (Object,Object,Object)Object, as its call type.
try {lk = CallSiteLinkage.keep(0,
CallSiteLinkage.createSite(bootstrapHandle(),
                             MethodHandles.lookup(),
                             "-235ol0",
                             bootstrapType()),
null);
} catch (LinkageError x) {
lk = CallSiteLinkage.keep(0, null, x);
}
}
try {
return (Object) ((CallSite) lk.get()).getTarget().invokeExact(instances, key, value);
} catch (Throwable thrown) {
throw CallSiteLinkage.pass(thrown);
}
}

private static YamlConfiguration getConfiguration(final Object value){
    CallSiteLinkage lk = CallSiteLinkage.cells.get(3);
    if (lk == null) {
    try {lk = CallSiteLinkage.keep(3, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "-cojolj", configurationType()), null);
    } catch (LinkageError x) {
    lk = CallSiteLinkage.keep(3, null, x);
    }
    }
    try {
    // The cast to YamlConfiguration matches the return type of configurationType, as invokeExact
    // requires.
    return (YamlConfiguration) ((CallSite) lk.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
    throw CallSiteLinkage.pass(thrown);
    }
}

private static MethodType configurationType(){
    return MethodType.methodType(YamlConfiguration.class, new Class<?>[] {
        Object.class
    });
}

private static void saveFile(final Object value){
    CallSiteLinkage lk = CallSiteLinkage.cells.get(6);
    if (lk == null) {
    try {lk = CallSiteLinkage.keep(6, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "-1ebfolk", voidType()), null);
    } catch (LinkageError x) {
    lk = CallSiteLinkage.keep(6, null, x);
    }
    }
    // The bare statement form of invokeExact, with no cast, matches the void return of voidType.
    try {
    ((CallSite) lk.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
        throw CallSiteLinkage.pass(thrown);
    }
}

private static MethodType voidType(){
    return MethodType.methodType(void.class, new Class<?>[] {
        Object.class
    });
}

private static Object getFile(final Object instances,
final Object key) {
 CallSiteLinkage lk = CallSiteLinkage.cells.get(4);
if (lk == null) {
try {lk = CallSiteLinkage.keep(4, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "-1oq3oku", getType()), null);
} catch (LinkageError x) {
lk = CallSiteLinkage.keep(4, null, x);
}
}
try {
return (Object) ((CallSite) lk.get()).getTarget().invokeExact(instances, key);
} catch (Throwable thrown) {
throw CallSiteLinkage.pass(thrown);
}
}
private static MethodType getType() {
return MethodType.methodType(Object.class,
new Class<?>[] {
Object.class, Object.class
});
}

private static Object getFile2(final Object instances,
final Object key) {
 CallSiteLinkage lk = CallSiteLinkage.cells.get(7);
if (lk == null) {
try {lk = CallSiteLinkage.keep(7, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "-1oq3oku", getType()), null);
} catch (LinkageError x) {
lk = CallSiteLinkage.keep(7, null, x);
}
}
try {
return (Object) ((CallSite) lk.get()).getTarget().invokeExact(instances, key);
} catch (Throwable thrown) {
throw CallSiteLinkage.pass(thrown);
}
}
private static Collection fileValues(final Object instances) {
CallSiteLinkage lk = CallSiteLinkage.cells.get(8);
if (lk == null) {
try {lk = CallSiteLinkage.keep(8, CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "1cic7af", valuesType()), null);
} catch (LinkageError x) {
lk = CallSiteLinkage.keep(8, null, x);
}
}
try {
    // The raw Collection cast matches the return type of valuesType; the element types are not
    // checked here.
    return (Collection) ((CallSite) lk.get()).getTarget().invokeExact(instances);
    } catch (Throwable thrown) {
    throw CallSiteLinkage.<RuntimeException>pass(thrown);
    }
}

private static MethodType valuesType() {
    return MethodType.methodType(Collection.class,
    new Class<?>[] {
        Object.class
    });
}

private static void reloadFile(final Object value) {
CallSiteLinkage lk = CallSiteLinkage.cells.get(9);
if (lk == null) {
// Reloading shares voidType with saveFile but links a different token in cell 9.
try {lk = CallSiteLinkage.keep(9,
CallSiteLinkage.createSite(bootstrapHandle(),
                             MethodHandles.lookup(),
                             "-1dsfoli",
                             voidType()),
null);
} catch (LinkageError x) {
lk = CallSiteLinkage.keep(9, null, x);
}
}
try {
((CallSite) lk.get()).getTarget().invokeExact(value);
} catch (Throwable thrown) {
throw CallSiteLinkage.pass(thrown);
}
}
}
