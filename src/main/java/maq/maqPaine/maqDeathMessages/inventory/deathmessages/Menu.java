/*
 * Builds an inventory menu for one player from YAML data and opens it. Three configurations are
 * loaded: the first gives the row count, the second the title, and the third a section whose keys
 * each become one item. Each item's name, material, lore and inventory position come from paths
 * built around that key. Every helper call goes through a call site that is linked on first use:
 * each private wrapper owns a fixed cell in CallSiteCache.cells, links through bootstrapHandle and
 * bootstrapCallSite, and later calls invoke the cached target with invokeExact. The static
 * inventory field is replaced on every openMenu call, and that replacement is what the player is
 * shown at the end.
 */
package maq.maqPaine.maqDeathMessages.inventory.deathmessages;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import maq.maqPaine.maqDeathMessages.utils.ItemBuilderUtil;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Implements Bukkit's Listener marker interface but holds no instance state; all work runs through
 * the static openMenu.
 */
public class Menu implements Listener {

	/**
	 * Shared by every caller. Each openMenu call overwrites it with a freshly created inventory,
	 * so after two players open the menu in turn, the field refers to the second player's copy.
	 */
	public static Inventory inventory;

	/**
	 * The player is used for the permission checks, the name comparison, the lore tokens and
	 * finally openInventory. The inventory must exist before the per-key loop writes into it, and
	 * it is shown only after every key has been placed.
	 */
	public static void openMenu(Player p) {
		// Every configuration path and token in this method comes from StringDecoder.decode,
		// applied to a char array and three numeric arguments. The result is passed on as an
		// argument, so its text exists only at run time.
		char[] mainConfigId = "".toCharArray();
		mainConfigId[0] ^= 0xa53;
		// The configuration loaded here is used for nothing but the row count read on the next
		// step.
		YamlConfiguration config = loadMainYaml(StringDecoder.decode(mainConfigId, (short) 1648, (byte) 2, (byte) 1));

		char[] rowsPath = "".toCharArray();
		rowsPath[6] ^= 0x57c4;
		// getRows yields a primitive int, which is passed unchanged as the second argument of
		// createInventory.
		int rows = getRows(config, StringDecoder.decode(rowsPath, (short) 22403, (byte) 3, (byte) 5));

		char[] otherConfigId = "".toCharArray();
		otherConfigId[2] ^= 0x3c09;
		// A second configuration, loaded solely so the menu title can be read from it.
		YamlConfiguration messages = loadOtherYaml(StringDecoder.decode(otherConfigId, (short) 3901, (byte) 5, (byte) 3));

		char[] menuNamePath = "".toCharArray();
		menuNamePath[4] ^= 0x4906;
		// The title read here is passed through formatTitle with two more decoded arguments; only
		// the formatted result is kept in menuName.
		String menuName = getMenuName(messages, StringDecoder.decode(menuNamePath, (short) 13795, (byte) 0, (byte) 0));
		char[] titleTarget = "".toCharArray();
		titleTarget[0] ^= 0x2011;
		char[] titleReplacement = "".toCharArray();
		titleReplacement[0] ^= 0x7f8;
		menuName = formatTitle(menuName, StringDecoder.decode(titleTarget, (short) 6528, (byte) 4, (byte) 1),
				StringDecoder.decode(titleReplacement, (short) 21649, (byte) 2, (byte) 4));

		// Null is passed as the holder. The row count and the formatted title come from the two
		// configurations above, and the result replaces the shared static field.
		inventory = createInventory(null, rows, menuName);

		char[] menuConfigId = "".toCharArray();
		menuConfigId[2] ^= 0x600c;
		// The third configuration drives the whole loop: its section supplies the keys, and every
		// later lookup for a key goes back to this same object.
		YamlConfiguration menu = loadMenuYaml(StringDecoder.decode(menuConfigId, (short) 18634, (byte) 0, (byte) 1));

		char[] sectionPath = "".toCharArray();
		sectionPath[0] ^= 0x322d;
		// The section is used directly; if getSection returns null, the getKeys call below throws
		// a NullPointerException before any item is placed.
		ConfigurationSection sec = getSection(menu, StringDecoder.decode(sectionPath, (short) 1326, (byte) 1, (byte) 1));

		// getKeys(false) returns only the section's direct children, so nested entries under an
		// item key do not become items. Each key ends in a setItem call, so when two keys resolve
		// to the same position, the later key's item is the one left in the inventory.
		for (String key : sec.getKeys(false)) {
			// item and locked are filled by whichever branch of the labelled block runs. locked
			// stays null when the key takes the plain branch.
			ItemBuilderUtil item = null;
			String locked = null;

			char[] checkPrefix = "".toCharArray();
			checkPrefix[7] ^= 0x2918;
			char[] checkSuffix = "".toCharArray();
			checkSuffix[4] ^= 0x1d01;

			// The labelled block lets the granted case leave early with break check, skipping the
			// default assignments that would otherwise overwrite item and locked.
			check: {
				// A path is built here and reused in the same way throughout: a fresh
				// StringBuilder passes through three calls that each return a StringBuilder,
				// taking a decoded prefix, the current key and a decoded suffix, and a final call
				// turns it into a String. If hasKey reports false, the key takes the plain branch
				// at the outer else.
				if (hasKey(menu, toKeyString(appendSuffix(appendKey(appendText(new StringBuilder(),
						StringDecoder.decode(checkPrefix, (short) 21649, (byte) 5, (byte) 0)), key),
						StringDecoder.decode(checkSuffix, (short) 23496, (byte) 0, (byte) 1))))) {

					char[] permissionPrefix = "".toCharArray();
					permissionPrefix[6] ^= 0x1957;
					char[] permissionSuffix = "".toCharArray();
					permissionSuffix[5] ^= 0x7cf5;

					// The permission node is itself read from the menu configuration at a
					// key-specific path, so each item can require its own permission. A player who
					// lacks it gets the locked variant.
					if (!p.hasPermission(getPermissionName(menu, toKeyString2(appendText3(appendKey2(appendText2(new StringBuilder(),
							StringDecoder.decode(permissionPrefix, (short) 4943, (byte) 2, (byte) 0)), key),
							StringDecoder.decode(permissionSuffix, (short) 1750, (byte) 5, (byte) 4)))))) {
						char[] lockedNamePath = "".toCharArray();
						lockedNamePath[8] ^= 0x5b00;
						// Unlike the key-built paths, the locked name, material and status paths
						// contain no key, so every locked item receives the same three values.
						String name = getLockedName(menu, StringDecoder.decode(lockedNamePath, (short) 4367, (byte) 3, (byte) 0));
						char[] lockedMaterialPath = "".toCharArray();
						lockedMaterialPath[24] ^= 0x5e3a;
						// ItemBuilderUtil is constructed from the locked name and a String read as
						// its second argument.
						item = new ItemBuilderUtil(name, getLockedMaterial(menu, StringDecoder.decode(lockedMaterialPath, (short) 3293, (byte) 0, (byte) 1)));
						char[] lockedStatusPath = "".toCharArray();
						lockedStatusPath[29] ^= 0x7f21;
						// The value stored in locked is what replaceStatus substitutes into the
						// lore later, when the lore check for this key passes.
						locked = getLockedStatus(menu, StringDecoder.decode(lockedStatusPath, (short) 30279, (byte) 3, (byte) 0));
					}

					else {
						// Reached only when the player holds the first permission. A second
						// permission node, also read from a key-specific path, must be held before
						// the name comparison is attempted.
						char[] grantPrefix = "".toCharArray();
						grantPrefix[6] ^= 0x533c;
						char[] grantSuffix = "".toCharArray();
						grantSuffix[5] ^= 0x77ed;

						if (p.hasPermission(getPermissionName2(menu, toKeyString3(appendText5(appendKey3(appendText4(new StringBuilder(),
								StringDecoder.decode(grantPrefix, (short) 22627, (byte) 3, (byte) 2)), key),
								StringDecoder.decode(grantSuffix, (short) 2154, (byte) 0, (byte) 3)))))) {
							char[] matchPrefix = "".toCharArray();
							matchPrefix[5] ^= 0xe49;
							char[] matchSuffix = "".toCharArray();
							matchSuffix[5] ^= 0x4f8;

							// The player's name, as returned by getPlayerName for p, is compared
							// with a value stored at a key-specific path. Only a match selects the
							// granted variant.
							if (namesMatch(getPlayerName(p), getKeyValue2(menu, toKeyString4(appendText7(appendKey4(appendText6(new StringBuilder(),
									StringDecoder.decode(matchPrefix, (short) 4398, (byte) 4, (byte) 0)), key),
									StringDecoder.decode(matchSuffix, (short) 18175, (byte) 3, (byte) 5)))))) {
								char[] grantedNamePath = "".toCharArray();
								grantedNamePath[27] ^= 0x6845;
								// Like the locked values, the granted name, material and status
								// paths include no key, so every granted item shares them.
								String name = getGrantedName(menu, StringDecoder.decode(grantedNamePath, (short) 11073, (byte) 4, (byte) 1));
								char[] grantedMaterialPath = "".toCharArray();
								grantedMaterialPath[4] ^= 0x10ea;
								item = new ItemBuilderUtil(name, getGrantedMaterial(menu, StringDecoder.decode(grantedMaterialPath, (short) 14879, (byte) 0, (byte) 1)));
								char[] grantedStatusPath = "".toCharArray();
								grantedStatusPath[22] ^= 0x6957;
								locked = getGrantedStatus(menu, StringDecoder.decode(grantedStatusPath, (short) 23512, (byte) 3, (byte) 0));
								// Leaves the labelled block so the default assignments below
								// cannot replace the granted item and status.
								break check;
							}
						}

						// Reached when the player holds the first permission but either lacks the
						// second or fails the name comparison. These three paths are also
						// key-independent.
						char[] defaultNamePath = "".toCharArray();
						defaultNamePath[4] ^= 0x344e;
						String name = getDefaultName(menu, StringDecoder.decode(defaultNamePath, (short) 28372, (byte) 2, (byte) 1));
						char[] defaultMaterialPath = "".toCharArray();
						defaultMaterialPath[18] ^= 0x653c;
						item = new ItemBuilderUtil(name, getDefaultMaterial(menu, StringDecoder.decode(defaultMaterialPath, (short) 27453, (byte) 4, (byte) 3)));
						char[] defaultStatusPath = "".toCharArray();
						defaultStatusPath[2] ^= 0x6161;
						locked = getDefaultStatus(menu, StringDecoder.decode(defaultStatusPath, (short) 176, (byte) 5, (byte) 2));
					}

				}

				else {
					// Plain branch: the name and material come from paths that include the key,
					// and locked is left null for this item.
					char[] namePrefix = "".toCharArray();
					namePrefix[10] ^= 0x4740;
					char[] nameSuffix = "".toCharArray();
					nameSuffix[0] ^= 0x281c;
					String name = getNameForKey(menu, toKeyString5(appendText9(appendKey5(appendText8(new StringBuilder(),
							StringDecoder.decode(namePrefix, (short) 5021, (byte) 4, (byte) 1)), key),
							StringDecoder.decode(nameSuffix, (short) 25888, (byte) 0, (byte) 2))));
					char[] materialPrefix = "".toCharArray();
					materialPrefix[7] ^= 0x3c15;
					char[] materialSuffix = "".toCharArray();
					materialSuffix[0] ^= 0x30c1;
					// Both paths here embed the key, so unlike the permission-based variants, each
					// plain item can have its own material.
					item = new ItemBuilderUtil(name, getMaterialFor(menu, toKeyString6(appendText11(appendKey6(appendText10(new StringBuilder(),
							StringDecoder.decode(materialPrefix, (short) 13094, (byte) 2, (byte) 3)), key),
							StringDecoder.decode(materialSuffix, (short) 15446, (byte) 2, (byte) 2)))));
				}
			}

			// Lore is read for every key, whichever branch ran. It is passed with the player to
			// createLore, and the result is copied into a new ArrayList so the replacements below
			// write into a list this method owns.
			char[] lorePrefix = "".toCharArray();
			lorePrefix[9] ^= 0x12f7;
			char[] loreSuffix = "".toCharArray();
			loreSuffix[0] ^= 0x7781;
			List<String> lore = new ArrayList<>(createLore(p, getLoreList(menu, toKeyString7(appendText13(appendKey7(appendText12(new StringBuilder(),
					StringDecoder.decode(lorePrefix, (short) 18263, (byte) 0, (byte) 1)), key),
					StringDecoder.decode(loreSuffix, (short) 18164, (byte) 5, (byte) 2))))));

			// sizeOf is called on every pass, so the bound is re-read each time. With an empty
			// lore list, the body never runs.
			for (int i = 0; i < sizeOf(lore); ++i) {
				char[] loreCheckPrefix = "".toCharArray();
				loreCheckPrefix[10] ^= 0x70d4;
				char[] loreCheckSuffix = "".toCharArray();
				loreCheckSuffix[2] ^= 0x60c6;

				// The condition depends only on the key, not on i, so every line of one item takes
				// the same branch; it is still re-evaluated for each line.
				if (hasLoreKey(menu, toKeyString8(appendText15(appendKey8(appendText14(new StringBuilder(),
						StringDecoder.decode(loreCheckPrefix, (short) 6293, (byte) 2, (byte) 2)), key),
						StringDecoder.decode(loreCheckSuffix, (short) 8941, (byte) 4, (byte) 5))))) {
					// Two replacements run in sequence: first the player token is replaced with
					// p's display name, then the status token with the locked value chosen above.
					// The combined result is written back at index i.
					char[] playerToken = "".toCharArray();
					playerToken[3] ^= 0x4377;
					char[] statusToken = "".toCharArray();
					statusToken[0] ^= 0x78f;
					setLoreLine(lore, i, replaceStatus(replaceName((String) getLoreLine(lore, i),
							StringDecoder.decode(playerToken, (short) 17086, (byte) 0, (byte) 2), p.getDisplayName()),
							StringDecoder.decode(statusToken, (short) 8653, (byte) 1, (byte) 1), locked));
				}

				else {
					// When the lore check fails, only the player token is replaced and the status
					// value is not applied to these lines.
					char[] playerToken = "".toCharArray();
					playerToken[4] ^= 0x211f;
					setLoreLine2(lore, i, replaceName2((String) getLoreLine2(lore, i),
							StringDecoder.decode(playerToken, (short) 25617, (byte) 0, (byte) 4), p.getDisplayName()));
				}

			}

			// Runs after the item was constructed with a branch-specific name, and hands
			// setItemName a further value read from a key-specific path.
			char[] displayPrefix = "".toCharArray();
			displayPrefix[3] ^= 0x75ea;
			char[] displaySuffix = "".toCharArray();
			displaySuffix[0] ^= 0x2b5e;
			setItemName(item, getItemKeyValue(menu, toKeyString9(appendText17(appendKey9(appendText16(new StringBuilder(),
					StringDecoder.decode(displayPrefix, (short) 20201, (byte) 5, (byte) 2)), key),
					StringDecoder.decode(displaySuffix, (short) 18998, (byte) 0, (byte) 1)))));

			// Lore is attached only after all per-line replacements, so the item carries the fully
			// substituted lines.
			setItemLore(item, lore);

			// Every path through the labelled block assigns item, so it is non-null here. The
			// position is read from a key-specific path, and the item becomes an ItemStack only
			// now, after its name and lore were set.
			char[] slotPrefix = "".toCharArray();
			slotPrefix[6] ^= 0x222b;
			char[] slotSuffix = "".toCharArray();
			slotSuffix[3] ^= 0x359e;
			inventory.setItem(getSlot(menu, toKeyString10(appendText19(appendKey10(appendText18(new StringBuilder(),
					StringDecoder.decode(slotPrefix, (short) 8156, (byte) 0, (byte) 2)), key),
					StringDecoder.decode(slotSuffix, (short) 5155, (byte) 0, (byte) 3)))), toItemStack(item));
		}

		// Opened once, after the loop, so the player sees the fully populated inventory held in
		// the static field.
		p.openInventory(inventory);
	}

	// Bootstrap for the call sites below: the name carries a base-32 id of the target method.
	private static Object bootstrapCallSite(Object lookup, Object invokedName, Object domain) {
		// Converts the reflected method to a handle through the caller's lookup, then uses asType
		// to adapt it to the all-Object shape the call site requested. A conversion that cannot be
		// made throws WrongMethodTypeException, which link wraps as BootstrapMethodError. Because
		// the result is a ConstantCallSite, the target never changes after linking.
		try {
			if (false) {
				throw (ClassNotFoundException) null;
			}
			return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(ReflectionBridge.findMethod(Integer.valueOf((String) invokedName, 32)))
					.asType((MethodType) domain));
		} catch (ClassNotFoundException | IllegalAccessException e) {
			// Both checked failures become BootstrapMethodError, a LinkageError, which the calling
			// wrapper catches and records in its cache cell.
			throw new BootstrapMethodError(e);
		}
	}

	/**
	 * Cell 0. The pattern every wrapper below follows: read its cell, and if the cell is empty,
	 * link a call site through the bootstrap handle and store it, or store the LinkageError if
	 * linking failed. A stored failure is rethrown by get on this and every later call, without
	 * another linking attempt.
	 */
	private static YamlConfiguration loadMainYaml(Object seed) {
		CallSiteCache cached = CallSiteCache.cells.get(0);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", yamlLoaderType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(0, null, e);
			}
		}
		try {
			// invokeExact requires the call's static types to match the target exactly. The Object
			// parameter and the YamlConfiguration cast here mirror yamlLoaderType, so changing
			// either without changing the MethodType makes the call throw
			// WrongMethodTypeException.
			return (YamlConfiguration) ((CallSite) cached.get()).getTarget().invokeExact(seed);
		} catch (Throwable e) {
			// pass rethrows whatever the target threw, checked or not, unchanged. Its
			// RuntimeException return type exists only so this line can be written as a throw.
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 1 holds the bootstrap MethodHandle itself rather than a call site. Every wrapper calls
	 * this before linking, so the findStatic lookup is done once and then shared.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteCache cached = CallSiteCache.cells.get(1);
		if (cached == null) {
			try {
				// findStatic searches Menu for a static method with bootstrapType's shape, three
				// Object parameters returning Object, which is the shape bootstrapCallSite has.
				cached = CallSiteCache.store(1, MethodHandles.lookup().findStatic(Menu.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				// failure converts a reflective exception into the matching LinkageError subclass,
				// so it can be cached and rethrown like a direct linkage error.
				cached = CallSiteCache.store(1, null, CallSiteCache.failure(e));
			} catch (LinkageError e) {
				cached = CallSiteCache.store(1, null, e);
			}
		}
		// If cell 1 holds a failure, get throws it here. Because the wrapper called this inside
		// its own try, its LinkageError catch then caches the same error in its own cell as well.
		return (MethodHandle) cached.get();
	}

	/**
	 * Lookup, name and type are all received as Object, and the call site is returned as Object,
	 * matching bootstrapCallSite's declared parameters.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class, Object.class });
	}

	/**
	 * Shape shared by loadMainYaml, loadOtherYaml and loadMenuYaml: one Object argument returning
	 * YamlConfiguration. The three still keep separate cells, 0, 3 and 7.
	 */
	private static MethodType yamlLoaderType() {
		return MethodType.methodType(YamlConfiguration.class, new Class<?>[] { Object.class });
	}

	/**
	 * Cell 2. The target's int result is returned without any range check, so whatever it yields
	 * is the row count createInventory receives.
	 */
	private static int getRows(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(2);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", getIntType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(2, null, e);
			}
		}
		try {
			return (int) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Integer.TYPE is primitive int, which the int casts in getRows and getSlot must match for
	 * invokeExact; a boxed Integer return type would not match.
	 */
	private static MethodType getIntType() {
		return MethodType.methodType(Integer.TYPE, new Class<?>[] { Object.class, Object.class });
	}

	/**
	 * Cell 3. Supplies the configuration from which openMenu reads only the title.
	 */
	private static YamlConfiguration loadOtherYaml(Object seed) {
		CallSiteCache cached = CallSiteCache.cells.get(3);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", yamlLoaderType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(3, null, e);
			}
		}
		try {
			return (YamlConfiguration) ((CallSite) cached.get()).getTarget().invokeExact(seed);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 4. Its String result is the unformatted title, which openMenu passes straight on to
	 * formatTitle.
	 */
	private static String getMenuName(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(4);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(4, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(4, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Shape used by most of the two-argument readers (the permission, name, material and status
	 * getters among them), each in a cell of its own.
	 */
	private static MethodType stringBinaryType() {
		return MethodType.methodType(String.class, new Class<?>[] { Object.class, Object.class });
	}

	/**
	 * Cell 5. The middle parameter stays a primitive int because inventoryType declares
	 * Integer.TYPE in that position; the row count is passed without boxing.
	 */
	private static Inventory createInventory(Object holder, int rows, Object title) {
		CallSiteCache cached = CallSiteCache.cells.get(5);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(5, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", inventoryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(5, null, e);
			}
		}
		try {
			return (Inventory) ((CallSite) cached.get()).getTarget().invokeExact(holder, rows, title);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Object, int, Object in, Inventory out; the int must stay primitive to line up with
	 * createInventory's declared parameter for invokeExact.
	 */
	private static MethodType inventoryType() {
		return MethodType.methodType(Inventory.class, new Class<?>[] { Object.class, Integer.TYPE, Object.class });
	}

	/**
	 * Cell 6. Takes the raw title and two decoded arguments, and returns the String that becomes
	 * the inventory title.
	 */
	private static String formatTitle(Object input, Object chars, Object prefix) {
		CallSiteCache cached = CallSiteCache.cells.get(6);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(6, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringTernaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(6, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(input, chars, prefix);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Three Object arguments returning String, shared by formatTitle, replaceName, replaceStatus
	 * and replaceName2.
	 */
	private static MethodType stringTernaryType() {
		return MethodType.methodType(String.class, new Class<?>[] { Object.class, Object.class, Object.class });
	}

	/**
	 * Cell 7. Supplies the menu configuration that every per-key lookup in openMenu reads from.
	 */
	private static YamlConfiguration loadMenuYaml(Object seed) {
		CallSiteCache cached = CallSiteCache.cells.get(7);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(7, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", yamlLoaderType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(7, null, e);
			}
		}
		try {
			return (YamlConfiguration) ((CallSite) cached.get()).getTarget().invokeExact(seed);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 8. Returns the section whose direct keys define the items; a null return surfaces in
	 * openMenu at getKeys.
	 */
	private static ConfigurationSection getSection(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(8);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(8, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", sectionType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(8, null, e);
			}
		}
		try {
			return (ConfigurationSection) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Two Object arguments returning ConfigurationSection, used only by getSection.
	 */
	private static MethodType sectionType() {
		return MethodType.methodType(ConfigurationSection.class, new Class<?>[] { Object.class, Object.class });
	}

	/**
	 * Cell 9. Second step of the hasKey path chain; receives the builder after the prefix and
	 * appends the current key.
	 */
	private static StringBuilder appendKey(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(9);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(9, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(9, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * StringBuilder return with two Object parameters, the shape given to every append-style
	 * wrapper, each of which returns the builder for the next step in the chain.
	 */
	private static MethodType appendType() {
		return MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class, Object.class });
	}

	/**
	 * Cell 10. First step of the hasKey path chain; it receives the freshly created StringBuilder
	 * and the decoded prefix.
	 */
	private static StringBuilder appendText(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(10);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(10, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(10, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 11. Its boolean result decides between the permission-driven variants and the plain
	 * branch for each key.
	 */
	private static boolean hasKey(Object section, Object key) {
		CallSiteCache cached = CallSiteCache.cells.get(11);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(11, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(11, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) cached.get()).getTarget().invokeExact(section, key);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Two Object arguments returning primitive boolean, shared by hasKey, namesMatch and
	 * hasLoreKey.
	 */
	private static MethodType booleanType() {
		return MethodType.methodType(Boolean.TYPE, new Class<?>[] { Object.class, Object.class });
	}

	/**
	 * Cell 12. Turns the finished builder into the String path given to hasKey.
	 */
	private static String toKeyString(Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(12);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(12, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringUnaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(12, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * One Object argument returning String, shared by the toKeyString wrappers and getPlayerName.
	 */
	private static MethodType stringUnaryType() {
		return MethodType.methodType(String.class, new Class<?>[] { Object.class });
	}

	/**
	 * Cell 13. Third step of the hasKey chain; appends the decoded suffix after the key.
	 */
	private static StringBuilder appendSuffix(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(13);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(13, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(13, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 14. Appends the key into the path of the first permission node.
	 */
	private static StringBuilder appendKey2(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(14);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(14, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(14, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 15. Starts the first permission path with its decoded prefix.
	 */
	private static StringBuilder appendText2(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(15);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(15, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(15, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 16. The String returned here is passed directly to p.hasPermission, so it decides
	 * between the locked variant and the rest.
	 */
	private static String getPermissionName(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(16);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(16, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(16, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 17. Produces the String path that getPermissionName reads.
	 */
	private static String toKeyString2(Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(17);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(17, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringUnaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(17, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 18. Appends the suffix that closes the first permission path.
	 */
	private static StringBuilder appendText3(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(18);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(18, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(18, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 19. The returned String becomes the first constructor argument of ItemBuilderUtil for
	 * locked items.
	 */
	private static String getLockedName(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(19);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(19, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(19, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 20. The returned String is the second ItemBuilderUtil constructor argument for locked
	 * items.
	 */
	private static String getLockedMaterial(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(20);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(20, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(20, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 21. Its result is stored in locked and later substituted for the status token in the
	 * lore.
	 */
	private static String getLockedStatus(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(21);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(21, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(21, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 22. Appends the key into the path of the second permission node.
	 */
	private static StringBuilder appendKey3(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(22);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(22, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(22, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 23. Starts the second permission path with its prefix.
	 */
	private static StringBuilder appendText4(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(23);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(23, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(23, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 24. The result is checked with p.hasPermission; if it fails, control falls through to
	 * the default variant.
	 */
	private static String getPermissionName2(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(24);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(24, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(24, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 25. Produces the String path read by getPermissionName2.
	 */
	private static String toKeyString3(Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(25);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(25, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringUnaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(25, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 26. Appends the suffix closing the second permission path.
	 */
	private static StringBuilder appendText5(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(26);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(26, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(26, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 27. Takes the player as Object and returns the String compared by namesMatch.
	 */
	private static String getPlayerName(Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(27);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(27, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringUnaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(27, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 28. Appends the key into the path of the value compared against the player's name.
	 */
	private static StringBuilder appendKey4(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(28);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(28, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(28, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 29. Starts that comparison path with its prefix.
	 */
	private static StringBuilder appendText6(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(29);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(29, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(29, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 30. Receives the player's name first and the configured value second; only a true
	 * result selects the granted variant.
	 */
	private static boolean namesMatch(Object first, Object second) {
		CallSiteCache cached = CallSiteCache.cells.get(30);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(30, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(30, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) cached.get()).getTarget().invokeExact(first, second);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 31. Returns the configured String that the player's name is compared with.
	 */
	private static String getKeyValue2(Object config, Object key) {
		CallSiteCache cached = CallSiteCache.cells.get(31);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(31, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(31, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, key);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 32. Produces the comparison path read by getKeyValue2.
	 */
	private static String toKeyString4(Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(32);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(32, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringUnaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(32, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 33. Appends the suffix closing the comparison path.
	 */
	private static StringBuilder appendText7(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(33);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(33, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(33, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 34. First ItemBuilderUtil argument for granted items, read from a path that does not
	 * depend on the key.
	 */
	private static String getGrantedName(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(34);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(34, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(34, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 35. Second ItemBuilderUtil argument for granted items.
	 */
	private static String getGrantedMaterial(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(35);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(35, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(35, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 36. Status String stored in locked for granted items.
	 */
	private static String getGrantedStatus(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(36);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(36, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(36, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 37. Name used for the default variant, when the first permission is held but the
	 * granted test fails.
	 */
	private static String getDefaultName(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(37);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(37, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(37, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 38. Second ItemBuilderUtil argument for the default variant.
	 */
	private static String getDefaultMaterial(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(38);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(38, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(38, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 39. Status String stored in locked for the default variant.
	 */
	private static String getDefaultStatus(Object config, Object path) {
		CallSiteCache cached = CallSiteCache.cells.get(39);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(39, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(39, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, path);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 40. Appends the key into the name path of the plain branch.
	 */
	private static StringBuilder appendKey5(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(40);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(40, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(40, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 41. Starts that name path with its prefix.
	 */
	private static StringBuilder appendText8(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(41);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(41, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(41, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 42. Returns the name for a plain item, read from a path that embeds the key.
	 */
	private static String getNameForKey(Object config, Object key) {
		CallSiteCache cached = CallSiteCache.cells.get(42);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(42, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(42, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, key);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 43. Produces the String name path for the plain branch.
	 */
	private static String toKeyString5(Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(43);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(43, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringUnaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(43, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 44. Appends the suffix closing the plain name path.
	 */
	private static StringBuilder appendText9(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(44);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(44, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(44, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 45. Appends the key into the material path of the plain branch.
	 */
	private static StringBuilder appendKey6(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(45);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(45, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(45, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 46. Starts that material path with its prefix.
	 */
	private static StringBuilder appendText10(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(46);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(46, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(46, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 47. Returns the String passed as the plain item's second ItemBuilderUtil argument.
	 */
	private static String getMaterialFor(Object config, Object key) {
		CallSiteCache cached = CallSiteCache.cells.get(47);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(47, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(47, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, key);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 48. Produces the material path string.
	 */
	private static String toKeyString6(Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(48);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(48, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringUnaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(48, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 49. Appends the suffix closing the material path.
	 */
	private static StringBuilder appendText11(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(49);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(49, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(49, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 50. Appends the key into the lore path, which is built for every item.
	 */
	private static StringBuilder appendKey7(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(50);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(50, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(50, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 51. Starts the lore path with its prefix.
	 */
	private static StringBuilder appendText12(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(51);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(51, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(51, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 52. Returns a raw List built from the player and the configured lore; openMenu copies
	 * it before modifying any line.
	 */
	private static List createLore(Object player, Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(52);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(52, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(52, null, e);
			}
		}
		try {
			return (List) ((CallSite) cached.get()).getTarget().invokeExact(player, value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Two Object arguments returning List, shared by createLore and getLoreList.
	 */
	private static MethodType listType() {
		return MethodType.methodType(List.class, new Class<?>[] { Object.class, Object.class });
	}

	/**
	 * Cell 53. Its result is passed straight into createLore as the second argument.
	 */
	private static List getLoreList(Object config, Object key) {
		CallSiteCache cached = CallSiteCache.cells.get(53);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(53, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", listType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(53, null, e);
			}
		}
		try {
			return (List) ((CallSite) cached.get()).getTarget().invokeExact(config, key);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 54. Produces the lore path string.
	 */
	private static String toKeyString7(Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(54);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(54, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringUnaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(54, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 55. Appends the suffix closing the lore path.
	 */
	private static StringBuilder appendText13(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(55);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(55, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(55, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 56. Supplies the loop bound in openMenu, as a primitive int to match sizeType.
	 */
	private static int sizeOf(Object list) {
		CallSiteCache cached = CallSiteCache.cells.get(56);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(56, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", sizeType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(56, null, e);
			}
		}
		try {
			return (int) ((CallSite) cached.get()).getTarget().invokeExact(list);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * One Object argument returning primitive int, used only by sizeOf.
	 */
	private static MethodType sizeType() {
		return MethodType.methodType(Integer.TYPE, new Class<?>[] { Object.class });
	}

	/**
	 * Cell 57. Appends the key into the lore-check path.
	 */
	private static StringBuilder appendKey8(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(57);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(57, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(57, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 58. Starts the lore-check path with its prefix.
	 */
	private static StringBuilder appendText14(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(58);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(58, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(58, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 59. Decides whether the status token is replaced as well as the player token on each
	 * lore line.
	 */
	private static boolean hasLoreKey(Object config, Object key) {
		CallSiteCache cached = CallSiteCache.cells.get(59);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(59, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(59, null, e);
			}
		}
		try {
			return (boolean) ((CallSite) cached.get()).getTarget().invokeExact(config, key);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 60. Produces the lore-check path string.
	 */
	private static String toKeyString8(Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(60);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(60, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringUnaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(60, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 61. Appends the suffix closing the lore-check path.
	 */
	private static StringBuilder appendText15(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(61);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(61, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(61, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 62. The explicit Object cast makes the call's return type match objectIndexType; the
	 * caller then casts the line to String.
	 */
	private static Object getLoreLine(Object list, int index) {
		CallSiteCache cached = CallSiteCache.cells.get(62);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(62, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", objectIndexType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(62, null, e);
			}
		}
		try {
			return (Object) ((CallSite) cached.get()).getTarget().invokeExact(list, index);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Object and primitive int in, Object out; used to fetch a lore line by index.
	 */
	private static MethodType objectIndexType() {
		return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Integer.TYPE });
	}

	/**
	 * Cell 63. Replaces the player token first; its output is the input to replaceStatus.
	 */
	private static String replaceName(Object line, Object token, Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(63);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(63, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringTernaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(63, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(line, token, value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 64. Writes the replaced line back at the same index; openMenu ignores the returned
	 * Object.
	 */
	private static Object setLoreLine(Object list, int index, Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(64);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(64, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", objectIndexSetType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(64, null, e);
			}
		}
		try {
			return (Object) ((CallSite) cached.get()).getTarget().invokeExact(list, index, value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Object, int, Object in, Object out, shared by both lore-line setters.
	 */
	private static MethodType objectIndexSetType() {
		return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Integer.TYPE, Object.class });
	}

	/**
	 * Cell 65. Second replacement on a checked lore line, taking the status chosen in the labelled
	 * block.
	 */
	private static String replaceStatus(Object line, Object token, Object status) {
		CallSiteCache cached = CallSiteCache.cells.get(65);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(65, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringTernaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(65, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(line, token, status);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 66. Fetches a lore line for the branch that replaces only the player token.
	 */
	private static Object getLoreLine2(Object list, int index) {
		CallSiteCache cached = CallSiteCache.cells.get(66);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(66, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", objectIndexType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(66, null, e);
			}
		}
		try {
			return (Object) ((CallSite) cached.get()).getTarget().invokeExact(list, index);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 67. Writes back a line that had only the player token replaced.
	 */
	private static Object setLoreLine2(Object list, int index, Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(67);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(67, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", objectIndexSetType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(67, null, e);
			}
		}
		try {
			return (Object) ((CallSite) cached.get()).getTarget().invokeExact(list, index, value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 68. Replaces only the player token, with the display name, for keys whose lore check
	 * failed.
	 */
	private static String replaceName2(Object line, Object token, Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(68);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(68, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringTernaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(68, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(line, token, value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 69. Appends the key into the item display path.
	 */
	private static StringBuilder appendKey9(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(69);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(69, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(69, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 70. Starts the display path with its prefix.
	 */
	private static StringBuilder appendText16(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(70);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(70, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(70, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 71. Called as a statement, so invokeExact sees a void return, matching voidType.
	 */
	private static void setItemName(Object item, Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(71);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(71, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", voidType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(71, null, e);
			}
		}
		try {
			((CallSite) cached.get()).getTarget().invokeExact(item, value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Two Object arguments with a void return, shared by setItemName and setItemLore.
	 */
	private static MethodType voidType() {
		return MethodType.methodType(Void.TYPE, new Class<?>[] { Object.class, Object.class });
	}

	/**
	 * Cell 72. Returns the value applied to the item through setItemName.
	 */
	private static String getItemKeyValue(Object config, Object key) {
		CallSiteCache cached = CallSiteCache.cells.get(72);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(72, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringBinaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(72, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(config, key);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 73. Produces the display path string.
	 */
	private static String toKeyString9(Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(73);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(73, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringUnaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(73, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 74. Appends the suffix closing the display path.
	 */
	private static StringBuilder appendText17(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(74);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(74, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(74, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 75. Attaches the copied and replaced lore list to the item.
	 */
	private static void setItemLore(Object item, Object lore) {
		CallSiteCache cached = CallSiteCache.cells.get(75);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(75, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", voidType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(75, null, e);
			}
		}
		try {
			((CallSite) cached.get()).getTarget().invokeExact(item, lore);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 76. Appends the key into the inventory-position path.
	 */
	private static StringBuilder appendKey10(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(76);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(76, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(76, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 77. Starts the position path with its prefix.
	 */
	private static StringBuilder appendText18(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(77);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(77, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(77, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 78. Returns the primitive int index given to inventory.setItem.
	 */
	private static int getSlot(Object config, Object key) {
		CallSiteCache cached = CallSiteCache.cells.get(78);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(78, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", getIntType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(78, null, e);
			}
		}
		try {
			return (int) ((CallSite) cached.get()).getTarget().invokeExact(config, key);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 79. Produces the position path string.
	 */
	private static String toKeyString10(Object value) {
		CallSiteCache cached = CallSiteCache.cells.get(79);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(79, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", stringUnaryType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(79, null, e);
			}
		}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(value);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 80. Appends the suffix closing the position path.
	 */
	private static StringBuilder appendText19(Object builder, Object part) {
		CallSiteCache cached = CallSiteCache.cells.get(80);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(80, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(80, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(builder, part);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * Cell 81, the highest index the cells array must hold. Converts the built item to the
	 * ItemStack placed in the inventory.
	 */
	private static ItemStack toItemStack(Object item) {
		CallSiteCache cached = CallSiteCache.cells.get(81);
		if (cached == null) {
			try {
				cached = CallSiteCache.store(81, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", itemStackType()), null);
			} catch (LinkageError e) {
				cached = CallSiteCache.store(81, null, e);
			}
		}
		try {
			return (ItemStack) ((CallSite) cached.get()).getTarget().invokeExact(item);
		} catch (Throwable e) {
			throw CallSiteCache.pass(e);
		}
	}

	/**
	 * One Object argument returning ItemStack, used only by toItemStack.
	 */
	private static MethodType itemStackType() {
		return MethodType.methodType(ItemStack.class, new Class<?>[] { Object.class });
	}

	// Holds each linked call site (or its linkage failure) once per slot.
	private static final class CallSiteCache {
		/**
		 * Indexed by the fixed cell numbers the wrappers pass in. Atomic access lets concurrent
		 * first callers agree on a single stored entry.
		 */
		static final AtomicReferenceArray<CallSiteCache> cells;

		/**
		 * The linked CallSite, or for cell 1 the bootstrap MethodHandle; null when error is set.
		 */
		final Object value;
		/**
		 * Non-null when linking failed; get rethrows it every time.
		 */
		final LinkageError error;

		static {
			// 82 entries cover indices 0 through 81, the highest being toItemStack's cell.
			cells = new AtomicReferenceArray<CallSiteCache>(82);
		}

		CallSiteCache(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps whichever entry is stored first. A thread that loses the race
		 * discards its own result and returns the winner's, so every caller ends up using the same
		 * call site or the same error.
		 */
		static CallSiteCache store(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new CallSiteCache(value, error));
			return cells.get(index);
		}

		/**
		 * A cached failure takes precedence: once error is set, the value is never handed out.
		 */
		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Invokes the bootstrap with the wrapper's lookup, name and expected type, in that order.
		 * The result must be a CallSite whose target type equals the third argument.
		 */
		static Object link(MethodHandle handler, Object... arguments) {
			try {
				var result = handler.invokeWithArguments(arguments);
				if (!(result instanceof CallSite))
					throw new ClassCastException();
				// Comparing with arguments[2] ties the linked target to the MethodType the wrapper
				// passed, which is what its invokeExact call relies on.
				if (!((CallSite) result).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static Object constant(MethodHandle handler, Object... arguments) {
			try {
				if (handler.type().parameterCount() < 2
						|| handler.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(handler.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned as is. Otherwise an
		 * IncompatibleClassChangeError is the fallback, replaced by the closer subtype when one
		 * applies: for example, a NoSuchMethodException becomes a NoSuchMethodError.
		 */
		static LinkageError failure(ReflectiveOperationException reflective) {
			if (reflective.getCause() instanceof LinkageError)
				return (LinkageError) reflective.getCause();
			LinkageError linkage = new IncompatibleClassChangeError(reflective.getMessage());
			if (reflective instanceof IllegalAccessException)
				linkage = new IllegalAccessError(reflective.getMessage());
			if (reflective instanceof NoSuchMethodException)
				linkage = new NoSuchMethodError(reflective.getMessage());
			if (reflective instanceof NoSuchFieldException)
				linkage = new NoSuchFieldError(reflective.getMessage());
			// The reflective exception's own cause is attached if it has one; otherwise the
			// reflective exception itself is, so the original failure stays visible in the stack
			// trace.
			linkage.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
			return linkage;
		}

		/**
		 * The unchecked cast to T is erased at run time, so value is thrown as is, including
		 * checked exceptions. The method never returns normally.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable value) throws T {
			throw (T) value;
		}
	}
}
