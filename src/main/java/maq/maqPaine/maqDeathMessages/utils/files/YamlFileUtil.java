/*
 * Loads a YAML file from the plugin's data folder into a YamlConfiguration, writes it back on save
 * and reads it again on reload, reporting each failure on the console or the plugin logger and
 * disabling the plugin when the file is missing or can't be read. Every outside call the public
 * methods make goes through a private static helper. On first use, that helper links a CallSite
 * through bootstrapHandle and bootstrap, stores it in its own slot of CallSiteCell.cells and then
 * calls its target with invokeExact. The slots are static, so all instances share them, and a
 * stored linkage failure is rethrown on every later call. Checked exceptions thrown by a target
 * come back unchanged through CallSiteCell.pass, which is what lets the constructor and reload
 * catch InvalidConfigurationException, FileNotFoundException and IOException separately.
 */
package maq.maqPaine.maqDeathMessages.utils.files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.logging.Logger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Holds one file path and its parsed configuration; the constructor creates the YamlConfiguration
 * that save, reload and get all use, so none of them is meaningful before construction finishes.
 */
public class YamlFileUtil {

  /**
   * Plugin kept for reload, which needs its logger for messages and its server's plugin manager to
   * disable it when the file is missing or unreadable.
   */
  private Plugin instance;
  /**
   * Created once in the constructor and never replaced: load, save and reload all pass this same
   * object to their helpers, and get hands it out directly.
   */
  private YamlConfiguration yamlFile;
  /**
   * Resolved against the plugin's data folder; the same File is used for the first load, every
   * save and every reload.
   */
  private File file;
  /**
   * The name exactly as the constructor received it, kept so reload messages can include it.
   */
  private String fileName;

  /**
   * Resolves the file, copies the bundled default when the file is absent, then loads it. A
   * failure is reported rather than thrown, so the object is always constructed, even when the
   * plugin has just been disabled.
   */
  public YamlFileUtil(String yamlFileName, Plugin plugin) {
    instance = plugin;
    this.fileName = yamlFileName;
    // The name is taken relative to getDataFolder(), so the same string works both as a path on
    // disk and as the resource name for saveResource below.
    this.file = new File(plugin.getDataFolder(), yamlFileName);

    // When fileExists reports false, saveResource copies the jar resource of the same name into
    // the data folder; the false argument means an existing file would not be overwritten. A
    // console message naming the file follows.
    if (!fileExists(this.file)) {
      plugin.saveResource(yamlFileName, false);
      ConsoleCommandSender sender = consoleSender();
      char[] text = "".toCharArray();
      text[8] ^= 0x7dbb;
      char[] tail = "".toCharArray();
      tail[9] ^= 0xc21;
      // The message is built innermost first: a new StringBuilder and a decoded text go to
      // appendText, its StringBuilder result and the file name go to appendFileName, that result
      // and a decoded tail go to appendTail, and toMessage yields the String given to sendMessage.
      sender
          .sendMessage(
              toMessage(
                  appendTail(
                      appendFileName(
                          appendText(
                              new StringBuilder(), StringDecoder.decode(text, (short) 11368, 5, false)),
                          yamlFileName),
                      StringDecoder.decode(tail, (short) 25712, 1, true))));
    }

    // Created before the try so the field is non-null whether or not loading succeeds; save,
    // reload and get can then run without a null check after a failed load.
    this.yamlFile = new YamlConfiguration();

    // Catch order matters: FileNotFoundException is a subclass of IOException, so it must come
    // first to get its own message. Invalid content only produces a console message and leaves the
    // plugin running, while a missing or unreadable file also disables the plugin.
    try {
      loadYaml(yamlFile, file);
    } catch (InvalidConfigurationException e) {
      ConsoleCommandSender sender = consoleSenderInvalid();
      char[] text = "".toCharArray();
      text[2] ^= 0x24e;
      char[] tail = "".toCharArray();
      tail[3] ^= 0x540a;
      sender
          .sendMessage(
              toMessageInvalid(
                  appendTailInvalid(
                      appendFileNameInvalid(
                          appendTextInvalid(
                              new StringBuilder(), StringDecoder.decode(text, (short) 10927, 5, true)),
                          yamlFileName),
                      StringDecoder.decode(tail, (short) 28609, 2, true))));

    } catch (FileNotFoundException e) {
      // Each failure branch links its own helper slots (8 to 12, 13 to 17, 18 to 22) even though
      // the call shapes repeat, so a problem linking one branch's helpers leaves the other
      // branches unaffected.
      ConsoleCommandSender sender = consoleSenderMissing();
      char[] text = "".toCharArray();
      text[5] ^= 0x544d;
      char[] tail = "".toCharArray();
      tail[15] ^= 0x3d6;
      sender
          .sendMessage(
              toMessageMissing(
                  appendTailMissing(
                      appendFileNameMissing(
                          appendTextMissing(
                              new StringBuilder(), StringDecoder.decode(text, (short) 1489, 5, true)),
                          yamlFileName),
                      StringDecoder.decode(tail, (short) 6863, 5, false))));
      // Disabling comes after the message so the console shows which file caused it; the
      // constructor then still returns normally with an unloaded configuration.
      plugin.getServer().getPluginManager().disablePlugin(plugin);
    } catch (IOException e) {
      ConsoleCommandSender sender = consoleSenderIo();
      char[] text = "".toCharArray();
      text[22] ^= 0x6695;
      char[] tail = "".toCharArray();
      tail[19] ^= 0x106d;
      sender
          .sendMessage(
              toMessageIo(
                  appendTailIo(
                      appendFileNameIo(
                          appendTextIo(
                              new StringBuilder(), StringDecoder.decode(text, (short) 1373, 2, false)),
                          yamlFileName),
                      StringDecoder.decode(tail, (short) 8375, 5, true))));
      // Same outcome as the missing-file case: the plugin is disabled after the message, and
      // construction completes.
      plugin.getServer().getPluginManager().disablePlugin(plugin);
    }
  }

  /**
   * Writes yamlFile to file through saveYaml. An IOException does not reach the caller; it only
   * goes to printStackTrace, so save gives no failure signal and never disables the plugin.
   */
  public void save() {

    try {
      saveYaml(yamlFile, file);
    } catch (IOException e) {
      printStackTrace(e);
    }
  }

  /**
   * Reads file again into the same yamlFile object, with the same three failure cases as the
   * constructor. Here they are reported through the plugin logger using the stored fileName:
   * invalid content only logs, while a missing or unreadable file logs and disables the plugin.
   */
  public void reload() {

    try {
      reloadYaml(yamlFile, file);
    } catch (InvalidConfigurationException e) {
      Logger logger = instance.getLogger();
      char[] text = "".toCharArray();
      text[11] ^= 0x24ae;
      char[] tail = "".toCharArray();
      tail[57] ^= 0x86;
      // The logger is passed first and the finished String second, matching the
      // (Object,Object)void type that slot 28 was linked with.
      logReloadInvalid(
          logger,
          toMessageReloadInvalid(
              appendTailReloadInvalid(
                  appendFileNameReloadInvalid(
                      appendTextReloadInvalid(
                          new StringBuilder(), StringDecryptor.decrypt(text, (short) 1328, false, 1)),
                      this.fileName),
                  StringDecryptor.decrypt(tail, (short) 10500, true, 5))));

    } catch (FileNotFoundException e) {
      Logger logger = instance.getLogger();
      char[] text = "".toCharArray();
      text[7] ^= 0x50c5;
      char[] tail = "".toCharArray();
      tail[61] ^= 0x1439;
      logReloadMissing(
          logger,
          toMessageReloadMissing(
              appendTailReloadMissing(
                  appendFileNameReloadMissing(
                      appendTextReloadMissing(
                          new StringBuilder(), StringDecryptor.decrypt(text, (short) 26600, false, 5)),
                      this.fileName),
                  StringDecryptor.decrypt(tail, (short) 23202, true, 2))));

      // Uses the stored plugin, since reload has no plugin parameter; this is the reason the
      // constructor keeps instance.
      instance.getServer().getPluginManager().disablePlugin(this.instance);
    } catch (IOException e) {
      Logger logger = instance.getLogger();
      char[] text = "".toCharArray();
      text[17] ^= 0x60bf;
      char[] tail = "".toCharArray();
      tail[72] ^= 0x7baf;
      logReloadIo(
          logger,
          toMessageReloadIo(
              appendTailReloadIo(
                  appendFileNameReloadIo(
                      appendTextReloadIo(
                          new StringBuilder(), StringDecryptor.decrypt(text, (short) 17181, true, 2)),
                      this.fileName),
                  StringDecryptor.decrypt(tail, (short) 21842, true, 2))));

      instance.getServer().getPluginManager().disablePlugin(this.instance);
    }
  }

  /**
   * Returns the field itself, not a copy, so changes made by callers are what the next save writes
   * and what a reload replaces.
   */
  public YamlConfiguration get() {
    return this.yamlFile;
  }

  // Bootstrap for the dynamic call sites: resolves the target method from a base-32 id.
  private static Object bootstrap(Object lookup, Object methodId, Object type) {
    try {
      // The found Method becomes a handle through the caller's Lookup and is adapted with asType
      // to the exact MethodType the call site asked for. Wrapping it in a ConstantCallSite fixes
      // the target, so it never changes after linking.
      return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectionAccessor.findMethod(Integer.valueOf((String) methodId, 32))).asType((MethodType) type));
    } catch (ClassNotFoundException | IllegalAccessException e) {
      // Only these two checked exceptions are caught here; wrapping them in BootstrapMethodError
      // makes them LinkageErrors, which the calling helper stores in its slot.
      throw new BootstrapMethodError(e);
    }
  }

  /**
   * Returns the boolean produced by the target linked in slot 0 for the given file. The
   * constructor uses a false result to decide whether to copy the bundled resource. Every helper
   * below follows this shape: read the slot, link and store on first use, then invoke.
   */
  private static boolean fileExists(Object file) {
    CallSiteCell linked = CallSiteCell.cells.get(0);
    if (linked == null) {
      try {
        // site receives the bootstrap handle plus three bootstrap arguments: this class's Lookup,
        // a name and the expected MethodType. The third argument must equal the linked target's
        // type.
        linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", fileExistsType()), null);
      } catch (LinkageError error) {
        // Storing the error rather than leaving the slot empty means linking is never retried;
        // every later call gets the same LinkageError from get.
        linked = CallSiteCell.keep(0, null, error);
      }
    }

    try {
      // invokeExact needs the call's static type to be exactly (Object)boolean. The file is passed
      // as Object and the result is cast to boolean, which is why fileExistsType builds that same
      // type; a mismatch would throw WrongMethodTypeException here.
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(file);
    } catch (Throwable thrown) {
      // pass rethrows whatever the target threw, checked or not, without wrapping; the throw
      // keyword only satisfies the compiler, since pass never returns.
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Stores in slot 1 a handle to a static method of this class, found by name with bootstrapType.
   * Every other helper calls this while linking, so a failure here is caught by that helper as a
   * LinkageError and stored in its own slot too.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteCell linked = CallSiteCell.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(YamlFileUtil.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // A ReflectiveOperationException from findStatic is turned into a matching LinkageError by
        // failure; for example, NoSuchMethodException becomes NoSuchMethodError, so it can be
        // stored like any other link failure.
        linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(1, null, error);
      }
    }

    // get rethrows the stored error when linking failed, and that error surfaces inside the helper
    // that asked for the handle.
    return (MethodHandle) linked.get();
  }

  /**
   * Matches bootstrap's own signature, three Object parameters returning Object, which findStatic
   * requires exactly.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = { Object.class, Object.class, Object.class };
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Type for slot 0: one Object argument and a boolean result, matching the cast and argument in
   * fileExists.
   */
  private static MethodType fileExistsType() {
    Class<?>[] parameters = { Object.class };
    return MethodType.methodType(boolean.class, parameters);
  }

  /**
   * Returns the ConsoleCommandSender produced by the target in slot 2; the constructor uses it
   * only after creating the file from the resource.
   */
  private static ConsoleCommandSender consoleSender() {
    CallSiteCell linked = CallSiteCell.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", consoleSenderType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(2, null, error);
      }
    }

    try {
      return (ConsoleCommandSender) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * No parameters and a ConsoleCommandSender result; slots 2, 8, 13 and 18 are all linked with
   * this type.
   */
  private static MethodType consoleSenderType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(ConsoleCommandSender.class, parameters);
  }

  /**
   * Slot 3: passes the builder and the file name to the linked target and returns its
   * StringBuilder, the second step of the creation message.
   */
  private static StringBuilder appendFileName(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(3);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(3, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Shared by every two-argument helper that returns StringBuilder: slots 3, 4, 6, 9, 10, 12, 14,
   * 15, 17, 19, 20, 22, 26, 27, 30, 31, 32, 35, 36, 37 and 40.
   */
  private static MethodType appendType() {
    Class<?>[] parameters = { Object.class, Object.class };
    return MethodType.methodType(StringBuilder.class, parameters);
  }

  /**
   * Slot 4: the first step of the creation message, taking the fresh builder and the decoded text.
   */
  private static StringBuilder appendText(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(4);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(4, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 5: takes the builder from appendTail and returns the String that the constructor sends to
   * the console.
   */
  private static String toMessage(Object builder) {
    CallSiteCell linked = CallSiteCell.cells.get(5);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toMessageType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(5, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * One Object in, String out; slots 5, 11, 16, 21, 29, 34 and 39 use this type for the final step
   * of each message chain.
   */
  private static MethodType toMessageType() {
    Class<?>[] parameters = { Object.class };
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Slot 6: the third step of the creation message, taking the builder and the decoded tail.
   */
  private static StringBuilder appendTail(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(6);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(6, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 7, typed (Object,Object)void, called with the configuration and the file. The throws
   * clause lets the constructor catch the checked exceptions that pass rethrows from the target.
   */
  private static void loadYaml(Object config, Object file) throws IOException, InvalidConfigurationException {
    CallSiteCell linked = CallSiteCell.cells.get(7);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoArgsType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(7, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(config, file);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Two Object arguments and no result; slots 7, 23, 25, 28, 33 and 38 use this type.
   */
  private static MethodType voidTwoArgsType() {
    Class<?>[] parameters = { Object.class, Object.class };
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Slot 8: has the same type as slot 2 but is linked on its own, and is used only when the first
   * load reports invalid content.
   */
  private static ConsoleCommandSender consoleSenderInvalid() {
    CallSiteCell linked = CallSiteCell.cells.get(8);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", consoleSenderType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(8, null, error);
      }
    }

    try {
      return (ConsoleCommandSender) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 9: the file-name step of the invalid-content console message.
   */
  private static StringBuilder appendFileNameInvalid(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(9);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(9, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 10: the first step of the invalid-content console message, taking the new builder and the
   * decoded text.
   */
  private static StringBuilder appendTextInvalid(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(10);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(10, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 11: produces the invalid-content message String for the sender from slot 8.
   */
  private static String toMessageInvalid(Object builder) {
    CallSiteCell linked = CallSiteCell.cells.get(11);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toMessageType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(11, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 12: the tail step of the invalid-content console message.
   */
  private static StringBuilder appendTailInvalid(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(12);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(12, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 13: the sender used when the first load reports FileNotFoundException.
   */
  private static ConsoleCommandSender consoleSenderMissing() {
    CallSiteCell linked = CallSiteCell.cells.get(13);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(13, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", consoleSenderType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(13, null, error);
      }
    }

    try {
      return (ConsoleCommandSender) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 14: the file-name step of the missing-file console message.
   */
  private static StringBuilder appendFileNameMissing(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(14);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(14, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(14, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 15: the first step of the missing-file console message.
   */
  private static StringBuilder appendTextMissing(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(15);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(15, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(15, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 16: produces the missing-file message String.
   */
  private static String toMessageMissing(Object builder) {
    CallSiteCell linked = CallSiteCell.cells.get(16);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(16, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toMessageType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(16, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 17: the tail step of the missing-file console message.
   */
  private static StringBuilder appendTailMissing(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(17);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(17, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(17, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 18: the sender used when the first load fails with any other IOException.
   */
  private static ConsoleCommandSender consoleSenderIo() {
    CallSiteCell linked = CallSiteCell.cells.get(18);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(18, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", consoleSenderType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(18, null, error);
      }
    }

    try {
      return (ConsoleCommandSender) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 19: the file-name step of the I/O-failure console message.
   */
  private static StringBuilder appendFileNameIo(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(19);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(19, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(19, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 20: the first step of the I/O-failure console message.
   */
  private static StringBuilder appendTextIo(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(20);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(20, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(20, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 21: produces the I/O-failure message String.
   */
  private static String toMessageIo(Object builder) {
    CallSiteCell linked = CallSiteCell.cells.get(21);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(21, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toMessageType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(21, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 22: the tail step of the I/O-failure console message.
   */
  private static StringBuilder appendTailIo(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(22);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(22, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(22, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 23, called with the configuration and the file. It declares only IOException, which is
   * the only checked exception save catches.
   */
  private static void saveYaml(Object config, Object file) throws IOException {
    CallSiteCell linked = CallSiteCell.cells.get(23);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(23, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoArgsType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(23, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(config, file);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 24: hands the caught exception to the linked target; save is its only caller.
   */
  private static void printStackTrace(Object exception) {
    CallSiteCell linked = CallSiteCell.cells.get(24);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(24, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOneArgType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(24, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(exception);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * One Object argument and no result; slot 24 is the only user.
   */
  private static MethodType voidOneArgType() {
    Class<?>[] parameters = { Object.class };
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Slot 25: has the same type and argument order as loadYaml but is linked separately, and is
   * used only by reload.
   */
  private static void reloadYaml(Object config, Object file) throws IOException, InvalidConfigurationException {
    CallSiteCell linked = CallSiteCell.cells.get(25);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(25, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoArgsType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(25, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(config, file);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 26: the file-name step of the reload invalid-content log message, receiving fileName.
   */
  private static StringBuilder appendFileNameReloadInvalid(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(26);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(26, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(26, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 27: the first step of the reload invalid-content log message.
   */
  private static StringBuilder appendTextReloadInvalid(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(27);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(27, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(27, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 28: passes the logger and the finished message to the linked target for the
   * invalid-content case.
   */
  private static void logReloadInvalid(Object logger, Object message) {
    CallSiteCell linked = CallSiteCell.cells.get(28);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(28, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoArgsType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(28, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(logger, message);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 29: produces the reload invalid-content message String.
   */
  private static String toMessageReloadInvalid(Object builder) {
    CallSiteCell linked = CallSiteCell.cells.get(29);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(29, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toMessageType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(29, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 30: the tail step of the reload invalid-content message.
   */
  private static StringBuilder appendTailReloadInvalid(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(30);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(30, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(30, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 31: the file-name step of the reload missing-file message.
   */
  private static StringBuilder appendFileNameReloadMissing(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(31);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(31, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(31, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 32: the first step of the reload missing-file message.
   */
  private static StringBuilder appendTextReloadMissing(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(32);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(32, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(32, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 33: passes the logger and the message for the reload missing-file case, before the plugin
   * is disabled.
   */
  private static void logReloadMissing(Object logger, Object message) {
    CallSiteCell linked = CallSiteCell.cells.get(33);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(33, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoArgsType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(33, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(logger, message);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 34: produces the reload missing-file message String.
   */
  private static String toMessageReloadMissing(Object builder) {
    CallSiteCell linked = CallSiteCell.cells.get(34);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(34, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toMessageType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(34, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 35: the tail step of the reload missing-file message.
   */
  private static StringBuilder appendTailReloadMissing(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(35);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(35, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(35, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 36: the file-name step of the reload I/O-failure message.
   */
  private static StringBuilder appendFileNameReloadIo(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(36);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(36, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(36, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 37: the first step of the reload I/O-failure message.
   */
  private static StringBuilder appendTextReloadIo(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(37);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(37, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(37, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 38: passes the logger and the message for the reload I/O-failure case, before the plugin
   * is disabled.
   */
  private static void logReloadIo(Object logger, Object message) {
    CallSiteCell linked = CallSiteCell.cells.get(38);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(38, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoArgsType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(38, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(logger, message);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 39: produces the reload I/O-failure message String.
   */
  private static String toMessageReloadIo(Object builder) {
    CallSiteCell linked = CallSiteCell.cells.get(39);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(39, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", toMessageType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(39, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  /**
   * Slot 40: the tail step of the reload I/O-failure message and the highest index, which is why
   * cells has 41 entries.
   */
  private static StringBuilder appendTailReloadIo(Object builder, Object value) {
    CallSiteCell linked = CallSiteCell.cells.get(40);
    if (linked == null) {
      try {
        linked = CallSiteCell.keep(40, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
      } catch (LinkageError error) {
        linked = CallSiteCell.keep(40, null, error);
      }
    }

    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
    } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
    }
  }

  // Caches each linked call site (or its linkage failure) once per slot.
  private static final class CallSiteCell {

    /**
     * One slot per helper, indices 0 to 40. keep fills a slot only while it is empty and nothing
     * clears it, so each slot's first stored outcome lasts as long as the class.
     */
    static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(41);
    /**
     * Exactly one of value and error is set: every keep call passes either a linked object with
     * null, or null with an error.
     */
    final Object value;
    final LinkageError error;

    CallSiteCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet installs the cell only if the slot is still null, and the read-back returns
     * whatever is there. So when two threads link the same slot at once, both continue with the
     * first stored cell, whether it holds a success or a failure.
     */
    static CallSiteCell keep(int index, Object value, LinkageError error) {
      cells.compareAndSet(index, null, new CallSiteCell(value, error));
      return cells.get(index);
    }

    /**
     * Rethrows the stored LinkageError on every call rather than returning null, so a failed slot
     * fails at the point of use instead of with a later NullPointerException.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    /**
     * args are expected as lookup, name and MethodType. args[2] is compared with the target's
     * type, so the later invokeExact, whose static type comes from that same MethodType, cannot
     * meet a different target type.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object callsite = bootstrap.invokeWithArguments(args);
        if (!(callsite instanceof CallSite)) {
          throw new ClassCastException();
        }
        // WrongMethodTypeException and ClassCastException are runtime exceptions, so the catch
        // below wraps them in BootstrapMethodError like any other non-Error throwable.
        if (!((CallSite) callsite).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return callsite;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        // BootstrapMethodError is a LinkageError, which is the type each helper catches and stores
        // in its slot.
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Maps a reflective exception to a LinkageError. If the cause is already a LinkageError, it is
     * returned as is. Otherwise the default is IncompatibleClassChangeError, replaced by the
     * matching error for the three checks below. Example: NoSuchMethodException with no cause
     * gives NoSuchMethodError, with the exception itself as its cause.
     */
    static LinkageError failure(ReflectiveOperationException exception) {
      if (exception.getCause() instanceof LinkageError) {
        return (LinkageError) exception.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
      if (exception instanceof IllegalAccessException) {
        error = new IllegalAccessError(exception.getMessage());
      }

      if (exception instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(exception.getMessage());
      }

      if (exception instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(exception.getMessage());
      }

      // Uses the exception as the cause only when it has none of its own, so the deepest known
      // cause is kept.
      error.initCause(exception.getCause() == null ? exception : exception.getCause());
      return error;
    }

    /**
     * Unchecked cast lets a checked Throwable escape methods that don't declare it, because T is
     * inferred as RuntimeException at each call site. The RuntimeException return type only lets
     * callers write throw pass(...); the method never returns.
     */
    static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
      throw (T) error;
    }
  }
}
