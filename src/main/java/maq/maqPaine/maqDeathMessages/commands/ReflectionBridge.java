/*
 * Resolves classes, methods, constructors and fields at run time from integer keys, then invokes,
 * constructs, reads or writes them through reflection. Each entry point unscrambles its key with
 * keyMask and keyOffset and splits it into a 16-bit signature hash and a slot index. It then loads
 * the owning class through loadClass and searches for a member whose rebuilt signature hash equals
 * memberHashes at that slot. The four-slot arrays are shared state: classCache and methodCache
 * fill lazily on first use, and the static initializer fills keyMask, keyOffset, memberHashes and
 * memberIndices before any static method can run. Exceptions from any step, checked or not, are
 * rethrown unchanged through sneakyThrow.
 */
package maq.maqPaine.maqDeathMessages.commands;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ReflectionBridge {
    /**
     * Holds one resolved member per slot, whether a Method, Constructor or Field. Each reader
     * casts the entry to its own type, so a slot index must be used for only one kind of lookup.
     */
    private static final Object[] methodCache = new Object[4];
    private static final Class[] classCache = new Class[4];
    /**
     * Expected signature hash per slot, built in the static initializer from two 16-bit chars: the
     * low half from the even char and the high half from the odd one.
     */
    private static final int[] memberHashes = new int[4];
    /**
     * Per-slot offsets that loadClass adds to the signature hash to pick a classCache slot. They
     * are stored as short but read back with & 0xFFFF, so values above 32767 stay positive.
     */
    private static final short[] memberIndices = new short[4];
    private static final int keyMask;
    private static final int keyOffset;

    /**
     * Returns the class cached under a derived slot, resolving and storing it on the first
     * request; later requests skip Class.forName entirely.
     */
    private static Class loadClass(int classIndex, int signatureHash) {
        // Both terms are non-negative (a masked value and a hash from an unsigned shift), so the
        // slot always lands in 0..3. For example, an offset of 5 with signature hash 10 gives 15 %
        // 4 = 3.
        int cacheSlot = ((memberIndices[classIndex] & 0xFFFF) + signatureHash) % 4;
        Class<?> cachedClass = classCache[cacheSlot];
        if (cachedClass != null) {
            return cachedClass;
        } else {
            Class<?> resolvedClass = resolveClass(cacheSlot);
            classCache[cacheSlot] = resolvedClass;
            return resolvedClass;
        }
    }

    /**
     * Builds the class name for one of four slots with KeyedStringDecoder and loads it. Any other
     * slot raises NoClassDefFoundError naming the number, and every failure, including
     * ClassNotFoundException, leaves through sneakyThrow without wrapping.
     */
    private static Class resolveClass(int classIndex) {
        try {
            String className;
            switch (classIndex) {
                case 0: {
                    char[] nameChars = "".toCharArray();
                    nameChars[21] ^= 0x3f8e;
                    className = KeyedStringDecoder.decode(nameChars, (short) 3225, (byte) 2, 5);
                    break;
                }
                case 1: {
                    char[] nameChars = "".toCharArray();
                    nameChars[1] ^= 0x1cec;
                    className = KeyedStringDecoder.decode(nameChars, (short) 22415, (byte) 4, 0);
                    break;
                }
                case 2: {
                    char[] nameChars = "".toCharArray();
                    nameChars[40] ^= 0xb0a;
                    className = KeyedStringDecoder.decode(nameChars, (short) 484, (byte) 2, 2);
                    break;
                }
                case 3: {
                    char[] nameChars = "".toCharArray();
                    nameChars[52] ^= 0x41fc;
                    className = KeyedStringDecoder.decode(nameChars, (short) 15975, (byte) 3, 2);
                    break;
                }
                default:
                    throw new NoClassDefFoundError(Integer.toString(classIndex));
            }
            return Class.forName(className);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Resolves a method from an encoded key by matching a hash of its signature.
    static Method findMethod(int encryptedKey) throws ClassNotFoundException {
        // Undoes the key scrambling: subtracting the negative constant adds 610659949, then it
        // xors keyMask, subtracts 382857318, xors the constant and adds keyOffset. The top 16 bits
        // become the signature hash and the low 16 the slot, so a decoded 0x00050002 means hash 5,
        // slot 2. The slot must be 0..3 to index the four-element arrays.
        int decodedKey = ((encryptedKey - -610659949 ^ keyMask) - 382857318 ^ 0x6b7655e2) + keyOffset;
        int signatureHash = decodedKey >>> 16;
        int classIndex = decodedKey & 0xFFFF;
        // A cached hit returns before any class loading, so only the first call for a slot pays
        // for the search.
        Method cachedMethod = (Method) methodCache[classIndex];
        if (cachedMethod != null) {
            return cachedMethod;
        } else {
            Class targetClass = loadClass(classIndex, signatureHash);
            Class originalClass = targetClass;
            int expectedHash = memberHashes[classIndex];

            while (targetClass != null) {
                // Interfaces use getMethods so inherited public members are visible. Classes use
                // getDeclaredMethods so private and protected members are found, and the enclosing
                // loop climbs to each superclass.
                Method[] methods = targetClass.isInterface() ? targetClass.getMethods() : targetClass.getDeclaredMethods();

                for (int index = 0; index < methods.length; ++index) {
                    Method method = methods[index];
                    // The hash mirrors a string hash of name(Param1,Param2)Return, where 40, 44
                    // and 41 are the character codes of the opening parenthesis, comma and closing
                    // parenthesis. It is seeded and finished with signatureHash. A no-argument
                    // method gives ((((s*31+name)*31+40)*31+41)*31+ret)*31+s.
                    int computedHash = signatureHash * 31 + method.getName().hashCode();
                    computedHash = computedHash * 31 + 40;
                    Class[] paramTypes = method.getParameterTypes();

                    for (int paramIndex = 0; paramIndex < paramTypes.length; ++paramIndex) {
                        Class paramType = paramTypes[paramIndex];
                        // The comma term is added only between parameters, so a single-parameter
                        // method adds none.
                        if (paramIndex != 0) {
                            computedHash = computedHash * 31 + 44;
                        }

                        computedHash = computedHash * 31 + paramType.getName().hashCode();
                    }

                    computedHash = computedHash * 31 + 41;
                    computedHash = computedHash * 31 + method.getReturnType().getName().hashCode();
                    computedHash = computedHash * 31 + signatureHash;
                    if (expectedHash == computedHash) {
                        // setAccessible lets private members be invoked. The first matching method
                        // in search order is cached and returned, so on a hash collision whichever
                        // is seen first wins.
                        method.setAccessible(true);
                        methodCache[classIndex] = method;
                        return method;
                    }
                }

                targetClass = targetClass.getSuperclass();
            }

            // The second pass covers methods reachable only through implemented interfaces,
            // walking the directly declared interfaces of each class in the superclass chain.
            for (targetClass = originalClass; targetClass != null; targetClass = targetClass.getSuperclass()) {
                Class[] interfaces = targetClass.getInterfaces();

                for (int interfaceIndex = 0; interfaceIndex < interfaces.length; ++interfaceIndex) {
                    Class iface = interfaces[interfaceIndex];
                    Method[] ifaceMethods = iface.getMethods();

                    for (int methodIndex = 0; methodIndex < ifaceMethods.length; ++methodIndex) {
                        Method method = ifaceMethods[methodIndex];
                        int computedHash = signatureHash * 31 + method.getName().hashCode();
                        computedHash = computedHash * 31 + 40;
                        Class[] paramTypes = method.getParameterTypes();

                        for (int paramIndex = 0; paramIndex < paramTypes.length; ++paramIndex) {
                            Class paramType = paramTypes[paramIndex];
                            if (paramIndex != 0) {
                                computedHash = computedHash * 31 + 44;
                            }

                            computedHash = computedHash * 31 + paramType.getName().hashCode();
                        }

                        computedHash = computedHash * 31 + 41;
                        computedHash = computedHash * 31 + method.getReturnType().getName().hashCode();
                        computedHash = computedHash * 31 + signatureHash;
                        if (expectedHash == computedHash) {
                            method.setAccessible(true);
                            methodCache[classIndex] = method;
                            return method;
                        }
                    }
                }
            }

            // Null means nothing matched; callers turn it into NoSuchMethodError carrying the
            // original key.
            return null;
        }
    }

    /**
     * Invokes the resolved method with a null receiver, so the key must name a static method.
     */
    static Object invokeStatic(int encryptedKey, Object[] args) {
        try {
            try {
                Method method = findMethod(encryptedKey);
                if (method == null) {
                    throw new NoSuchMethodError(Integer.toString(encryptedKey));
                } else {
                    return method.invoke(null, args);
                }
            } catch (InvocationTargetException invocationTargetException) {
                // Unwraps the reflective wrapper so callers see the exception the target method
                // itself threw; the outer catch then rethrows it unchanged.
                throw invocationTargetException.getTargetException();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Works like invokeStatic but passes a receiver, which Method.invoke requires to be an
     * instance of the declaring class.
     */
    static Object invokeInstance(Object instance, int encryptedKey, Object[] args) {
        try {
            try {
                Method method = findMethod(encryptedKey);
                if (method == null) {
                    throw new NoSuchMethodError(Integer.toString(encryptedKey));
                } else {
                    return method.invoke(instance, args);
                }
            } catch (InvocationTargetException invocationTargetException) {
                throw invocationTargetException.getTargetException();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static Object newInstance(int encryptedKey, Object[] args) {
        try {
            try {
                // Uses the same key decoding as findMethod, but here the class is loaded before
                // the cache is checked.
                int decodedKey = ((encryptedKey - -610659949 ^ keyMask) - 382857318 ^ 0x6b7655e2) + keyOffset;
                int signatureHash = decodedKey >>> 16;
                int classIndex = decodedKey & 0xFFFF;
                Class targetClass = loadClass(classIndex, signatureHash);
                Constructor constructor = (Constructor) methodCache[classIndex];
                if (constructor == null) {
                    int expectedHash = memberHashes[classIndex];
                    Constructor[] constructors = targetClass.getDeclaredConstructors();

                    for (int ctorIndex = 0; ctorIndex < constructors.length; ++ctorIndex) {
                        Constructor ctor = constructors[ctorIndex];
                        // Constructor hashes cover only (Params), with no name or return type:
                        // s*31+40, parameter names separated by 44, then 41 and s.
                        int computedHash = signatureHash * 31 + 40;
                        Class[] paramTypes = ctor.getParameterTypes();

                        for (int paramIndex = 0; paramIndex < paramTypes.length; ++paramIndex) {
                            Class paramType = paramTypes[paramIndex];
                            if (paramIndex != 0) {
                                computedHash = computedHash * 31 + 44;
                            }

                            computedHash = computedHash * 31 + paramType.getName().hashCode();
                        }

                        computedHash = computedHash * 31 + 41;
                        computedHash = computedHash * 31 + signatureHash;
                        if (expectedHash == computedHash) {
                            ctor.setAccessible(true);
                            methodCache[classIndex] = ctor;
                            constructor = ctor;
                            // The search stops at the first matching constructor.
                            break;
                        }
                    }
                }

                if (constructor == null) {
                    throw new NoSuchMethodError(Integer.toString(classIndex));
                } else {
                    // An exception thrown by the constructor body arrives as
                    // InvocationTargetException and is unwrapped below, exactly as for methods.
                    return constructor.newInstance(args);
                }
            } catch (InvocationTargetException invocationTargetException) {
                throw invocationTargetException.getTargetException();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static Field findField(int encryptedKey) throws Throwable {
        int decodedKey = ((encryptedKey - -610659949 ^ keyMask) - 382857318 ^ 0x6b7655e2) + keyOffset;
        int signatureHash = decodedKey >>> 16;
        int classIndex = decodedKey & 0xFFFF;
        Class targetClass = loadClass(classIndex, signatureHash);
        Class originalClass = targetClass;
        Field cachedField = (Field) methodCache[classIndex];
        if (cachedField != null) {
            return cachedField;
        } else {
            int expectedHash = memberHashes[classIndex];

            while (targetClass != null) {
                // Calls getDeclaredFields for each class in the chain, so private fields of
                // superclasses are reachable.
                Field[] fields = targetClass.getDeclaredFields();

                for (int index = 0; index < fields.length; ++index) {
                    Field field = fields[index];
                    // The field hash mirrors name:Type, where 58 is the colon's character code,
                    // and it is seeded and finished with signatureHash.
                    int computedHash = signatureHash * 31 + field.getName().hashCode();
                    computedHash = computedHash * 31 + 58;
                    computedHash = computedHash * 31 + field.getType().getName().hashCode();
                    computedHash = computedHash * 31 + signatureHash;
                    if (expectedHash == computedHash) {
                        field.setAccessible(true);
                        methodCache[classIndex] = field;
                        return field;
                    }
                }

                targetClass = targetClass.getSuperclass();
            }

            // Interface constants are searched only after the whole superclass chain has failed to
            // match.
            for (targetClass = originalClass; targetClass != null; targetClass = targetClass.getSuperclass()) {
                Class[] interfaces = targetClass.getInterfaces();

                for (int interfaceIndex = 0; interfaceIndex < interfaces.length; ++interfaceIndex) {
                    Class iface = interfaces[interfaceIndex];
                    Field[] ifaceFields = iface.getFields();

                    for (int fieldIndex = 0; fieldIndex < ifaceFields.length; ++fieldIndex) {
                        Field field = ifaceFields[fieldIndex];
                        int computedHash = signatureHash * 31 + field.getName().hashCode();
                        computedHash = computedHash * 31 + 58;
                        computedHash = computedHash * 31 + field.getType().getName().hashCode();
                        computedHash = computedHash * 31 + signatureHash;
                        if (expectedHash == computedHash) {
                            field.setAccessible(true);
                            methodCache[classIndex] = field;
                            return field;
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * Passing null as the instance reads a static field; getStaticField relies on this.
     */
    static Object getField(Object instance, int encryptedKey) {
        try {
            Field field = findField(encryptedKey);
            if (field == null) {
                throw new NoSuchFieldError(Integer.toString(encryptedKey));
            } else {
                return field.get(instance);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Unlike the other accessors, this method declares Throwable instead of routing it through
     * sneakyThrow. setStaticField wraps it for callers that cannot declare checked exceptions.
     */
    static void setField(Object instance, int encryptedKey, Object value) throws Throwable {
        Field field = findField(encryptedKey);
        if (field == null) {
            throw new NoSuchFieldError(Integer.toString(encryptedKey));
        } else {
            field.set(instance, value);
        }
    }

    static Object getStaticField(int encryptedKey) {
        return getField(null, encryptedKey);
    }

    static void setStaticField(int encryptedKey, Object value) {
        try {
            setField(null, encryptedKey, value);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * T is erased, so the cast never fails and the original Throwable, checked or not, propagates
     * unwrapped. The RuntimeException return type lets callers write throw sneakyThrow(t), so the
     * compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Runs once, during class initialization and before any static method above is used,
        // filling the key constants and hash tables they depend on.
        char[] maskChars = "".toCharArray();
        maskChars[5] ^= 0x7e0b;
        // keyMask and keyOffset are parsed from decoded decimal text. A non-numeric result fails
        // with NumberFormatException during class initialization, which makes the class unusable.
        keyMask = Integer.parseInt(StringDecoder.decode(maskChars, (short) 3001, (byte) 1, true));
        char[] offsetChars = "".toCharArray();
        offsetChars[6] ^= 0x544c;
        keyOffset = Integer.parseInt(StringDecoder.decode(offsetChars, (short) 4695, (byte) 1, false));

        char[] hashChars = "".toCharArray();
        hashChars[4] ^= 0x1084;
        char[] decryptedChars = StringDecoder.decode(hashChars, (short) 17489, (byte) 1, false).toCharArray();

        for (int index = 0; index < 4; ++index) {
            // Chars are unsigned, so the low half never sign-extends; for example, chars 0x1234
            // and 0x0001 give 0x00011234.
            memberHashes[index] = decryptedChars[index * 2] | decryptedChars[index * 2 + 1] << 16;
        }

        char[] indexSource = "".toCharArray();
        indexSource[0] ^= 0x30ae;
        char[] indexChars = StringDecoder.decode(indexSource, (short) 25420, (byte) 0, true).toCharArray();

        for (int index = 0; index < 4; ++index) {
            // The narrowing cast keeps all 16 bits, and loadClass masks them back to an unsigned
            // value.
            memberIndices[index] = (short) indexChars[index];
        }
    }
}
