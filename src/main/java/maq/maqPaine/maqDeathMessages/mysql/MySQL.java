/*
 * Keeps one shared JDBC connection in a static field and offers static operations on it: opening
 * and closing it, creating a table, and checking, inserting, reading and updating a row keyed by a
 * player's UUID text. SQL text, column labels and setting paths come from StringDecoder.decode or
 * TextDecoder.decode calls on character arrays. Most other work goes through private helpers; each
 * links a call site on first use through bootstrap and caches the result in its own slot of
 * CallSiteLinkage.cells. connect must succeed before the player methods, which use the field
 * directly; with a null field their NullPointerException lands in their catch blocks and is
 * logged.
 */
package maq.maqPaine.maqDeathMessages.mysql;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MySQL
{
	/**
	 * Shared by every method; null means not connected. connect assigns it only while it is null,
	 * and disconnect clears it only after close() succeeds.
	 */
	public static Connection connection;
	
	/**
	 * Get the Connection.
	 */
	public static Connection getConnection()
	{
		// Returns null while not connected; createTable relies on isConnected having been checked
		// first.
		return connection;
	}
	
	/**
	 * Checks if a connection has been set.
	 */
	public static boolean isConnected()
	{
		// Only tests for null, so a connection the driver or server has already closed still
		// counts as connected here.
		return connection != null;
	}
	
	/**
	 * Opens the connection.
	 */
	public static void connect()
	{
		// Makes a second call a no-op while a connection exists, so no second connection is opened
		// over the first.
		if (!isConnected())
		{
			try
			{
				// keeps the SQLException handler valid for the linked calls below
				if (false)
				{
					throw (SQLException) null;
				}
				// The builder is threaded through five linked calls. Each takes the previous
				// result plus either decoded text or a setting read from a loaded configuration,
				// and the last result is turned into the url string.
				StringBuilder builder = new StringBuilder();
				char[] cs = "".toCharArray();
				cs[7] ^= 0x6497;
				StringBuilder builder1 = buildFirst(builder, StringDecoder.decode(cs, (short) 28786, (short) 1, (byte) 1));
				char[] cs1 = "".toCharArray();
				cs1[0] ^= 0x36d5;
				// Each of the four configuration objects comes from its own linked call and feeds
				// exactly one setting read.
				YamlConfiguration configuration = loadFirstConfig(StringDecoder.decode(cs1, (short) 9339, (short) 4, (byte) 4));
				char[] cs2 = "".toCharArray();
				cs2[6] ^= 0x4fe9;
				StringBuilder builder2 = buildSecond(builder1, getFirstSetting(configuration, StringDecoder.decode(cs2, (short) 29742, (short) 2, (byte) 1)));
				char[] cs3 = "".toCharArray();
				cs3[5] ^= 0x5f7f;
				StringBuilder builder3 = buildThird(builder2, StringDecoder.decode(cs3, (short) 12233, (short) 5, (byte) 5));
				char[] cs4 = "".toCharArray();
				cs4[3] ^= 0x1904;
				YamlConfiguration configuration1 = loadSecondConfig(StringDecoder.decode(cs4, (short) 24632, (short) 2, (byte) 1));
				char[] cs5 = "".toCharArray();
				cs5[5] ^= 0x18fa;
				StringBuilder builder4 = buildFourth(builder3, getSecondSetting(configuration1, StringDecoder.decode(cs5, (short) 1097, (short) 1, (byte) 2)));
				char[] cs6 = "".toCharArray();
				cs6[8] ^= 0x7fbf;
				String url = builderToString(buildFifth(builder4, StringDecoder.decode(cs6, (short) 2777, (short) 5, (byte) 4)));
				char[] cs7 = "".toCharArray();
				cs7[4] ^= 0x7601;
				YamlConfiguration configuration2 = loadThirdConfig(StringDecoder.decode(cs7, (short) 11367, (short) 5, (byte) 5));
				char[] cs8 = "".toCharArray();
				cs8[2] ^= 0xbc1;
				// The user argument comes from the third configuration and the password argument
				// from the fourth.
				String user = getThirdSetting(configuration2, StringDecoder.decode(cs8, (short) 17526, (short) 2, (byte) 5));
				char[] cs9 = "".toCharArray();
				cs9[0] ^= 0x4231;
				YamlConfiguration configuration3 = loadFourthConfig(StringDecoder.decode(cs9, (short) 17399, (short) 2, (byte) 5));
				char[] cs10 = "".toCharArray();
				cs10[1] ^= 0xa1b;
				// The field is assigned only if openConnection returns normally.
				// CallSiteLinkage.pass rethrows anything the target throws unchanged, so an
				// SQLException reaches the catch below and any other throwable leaves connect.
				connection = openConnection(url, user, getFourthSetting(configuration3, StringDecoder.decode(cs10, (short) 21480, (short) 1, (byte) 4)));
			}
			catch (SQLException e)
			{
				// The field stays null here, so a later connect call tries again from the start.
				logConnectError(e);
			}
		}
	}
	
	/**
	 * Closes the connection.
	 */
	public static void disconnect()
	{
		if (isConnected())
		{
			try
			{
				// If close() throws, the next line is skipped and the field keeps the old object,
				// so isConnected still reports true.
				connection.close();
				connection = null;
			}
			catch (SQLException e)
			{
				logDisconnectError(e);
			}
		}
	}
	
	/**
	 * Creates the table.
	 */
	public static void createTable()
	{
		// Unlike the player methods, this one checks the connection first and silently does
		// nothing when there is none.
		if (isConnected())
		{
			try
			{
				char[] cs = "".toCharArray();
				cs[64] ^= 0x21bc;
				// try-with-resources closes the statement even when executeUpdate throws; the
				// update count is not used.
				try (PreparedStatement ps = getConnection().prepareStatement(TextDecoder.decode(cs, (short) 20349, (short) 1, 0)))
				{
					ps.executeUpdate();
				}
			}
			catch (SQLException e)
			{
				logCreateTableError(e);
			}
		}
	}
	
	/**
	 * Checks if the player exists.
	 */
	public static boolean isPlayerExisting(UUID uuid)
	{
		try
		{
			char[] cs = "".toCharArray();
			cs[36] ^= 0x3cb0;
			// The statement has one parameter, the UUID text; closing it through
			// try-with-resources also closes any ResultSet it produced.
			try (PreparedStatement ps = connection.prepareStatement(StringDecoder.decode(cs, (short) 17229, (short) 1, (byte) 1)))
			{
				// The UUID is turned into text through the linked call in cell 19. The other
				// player methods do the same conversion through their own cells (21, 23 and 25).
				ps.setString(1, existingUuidString(uuid));
				ResultSet rs = ps.executeQuery();
				// Existence means at least one row was returned; nothing in the row is read.
				boolean exists = rs.next();
				rs.close();
				return exists;
			}
		}
		catch (Exception e)
		{
			// Any failure, a null connection included, is logged and reported as false, so
			// registerPlayer then goes on to try its insert.
			logExistsError(e);
		}
		return false;
	}
	
	/**
	 * Registers the player.
	 */
	public static void registerPlayer(UUID uuid, String playerName)
	{
		// The existence check and the insert are two separate statements; a registered UUID
		// returns here without touching the row or the name.
		if (!isPlayerExisting(uuid))
		{
			try
			{
				char[] cs = "".toCharArray();
				cs[62] ^= 0x1d88;
				char[] cs1 = "".toCharArray();
				cs1[1] ^= 0x4a28;
				// Three parameters are bound in order: the player name, the UUID text, and a third
				// value decoded from cs1.
				try (PreparedStatement ps = connection.prepareStatement(StringDecoder.decode(cs, (short) 10467, (short) 0, (byte) 0)))
				{
					ps.setString(1, playerName);
					ps.setString(2, registeredUuidString(uuid));
					ps.setString(3, StringDecoder.decode(cs1, (short) 32459, (short) 5, (byte) 4));
					// The result of execute is not used; failures, including a null connection, go
					// to logRegisterError.
					ps.execute();
				}
			}
			catch (Exception e)
			{
				logRegisterError(e);
			}
		}
	}
	
	/**
	 * Gets the Death Messages for the player.
	 */
	public static String getDeathMessages(Player p)
	{
		try
		{
			char[] cs = "".toCharArray();
			cs[16] ^= 0x9a4;
			char[] cs1 = "".toCharArray();
			cs1[1] ^= 0x1c4b;
			// Returns null both when no row matches and when any exception is caught, so callers
			// cannot tell the two apart.
			try (PreparedStatement ps = connection.prepareStatement(TextDecoder.decode(cs, (short) 25480, (short) 4, 5)))
			{
				ps.setString(1, deathUuidString(p.getUniqueId()));
				ResultSet rs = ps.executeQuery();
				// The early return skips rs.close(); closing the statement in the
				// try-with-resources closes the result set as well.
				if (!rs.next())
				{
					return null;
				}
				// The column is read by a decoded label; a SQL NULL in that column also yields
				// null.
				String status = rs.getString(TextDecoder.decode(cs1, (short) 31032, (short) 2, 5));
				rs.close();
				return status;
			}
		}
		catch (Exception e)
		{
			logGetError(e);
		}
		return null;
	}
	
	/**
	 * Set the Death Messages for the player.
	 */
	public static void setDeathMessages(Player p, String messages)
	{
		try
		{
			char[] cs = "".toCharArray();
			cs[42] ^= 0x1d49;
			// The messages text is bound first and the UUID text second. The update count is
			// ignored, so a UUID with no row changes nothing and reports nothing.
			try (PreparedStatement ps = connection.prepareStatement(StringDecoder.decode(cs, (short) 26441, (short) 0, (byte) 0)))
			{
				ps.setString(1, messages);
				ps.setString(2, setUuidString(p.getUniqueId()));
				ps.executeUpdate();
			}
		}
		catch (Exception e)
		{
			logSetError(e);
		}
	}
	
	/**
	 * Linking target for every helper: it reads the call-site name as a base-32 integer and passes
	 * it to MemberLookup.findMethod. It unreflects that member with the given lookup, adapts it
	 * with asType to the requested Object-based type, and wraps it in a ConstantCallSite whose
	 * target never changes. ClassNotFoundException and IllegalAccessException become
	 * BootstrapMethodError. A NumberFormatException, or a WrongMethodTypeException from asType,
	 * leaves unwrapped here and is wrapped later by CallSiteLinkage.site.
	 */
	private static Object bootstrap(Object lookup, Object methodId, Object type)
	{
		try
		{
			// keeps the ClassNotFoundException handler valid
			if (false)
			{
				throw (ClassNotFoundException) null;
			}
			return new ConstantCallSite(((MethodHandles.Lookup) lookup).unreflect(MemberLookup.findMethod(Integer.valueOf((String) methodId, 32))).asType((MethodType) type));
		}
		catch (ClassNotFoundException | IllegalAccessException e)
		{
			throw new BootstrapMethodError(e);
		}
	}
	
	/**
	 * Pattern shared by every call-site helper. Read its cell (0 here). If the cell is empty, link
	 * through site with the bootstrap handle, a fresh lookup, a name and buildType, and store the
	 * call site or the LinkageError with keep. Then invoke the target. A failed link is cached and
	 * rethrown on each later call, so it is never retried.
	 */
	private static StringBuilder buildFirst(Object builder, Object part)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(0);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(0, null, error);
			}
		}
		try
		{
			// invokeExact requires the static types used here, (Object, Object) returning
			// StringBuilder through the cast, to equal the target's type exactly; site has already
			// checked that the target type equals buildType().
			return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, part);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 1 holds a handle to a static method of MySQL with bootstrapType. Every other helper
	 * fetches it before linking, so a failure cached here makes each of them fail. Reflective
	 * failures are first turned into a LinkageError by failure, so they are cached like linkage
	 * errors.
	 */
	private static MethodHandle bootstrapHandle()
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(1);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(MySQL.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException error)
			{
				l = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(1, null, error);
			}
		}
		return (MethodHandle) l.get();
	}
	
	/**
	 * Matches the (Object, Object, Object) to Object shape of bootstrap.
	 */
	private static MethodType bootstrapType()
	{
		Class<?>[] parameters = { Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, parameters);
	}
	
	/**
	 * Type shared by the five builder helpers, cells 0, 3, 5, 7 and 10.
	 */
	private static MethodType buildType()
	{
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(StringBuilder.class, parameters);
	}
	
	/**
	 * Same pattern as buildFirst with cell 2 and configType: one argument, a YamlConfiguration
	 * result.
	 */
	private static YamlConfiguration loadFirstConfig(Object id)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(2);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(2, null, error);
			}
		}
		try
		{
			return (YamlConfiguration) ((CallSite) l.get()).getTarget().invokeExact(id);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Type shared by the four configuration helpers, cells 2, 6, 11 and 13.
	 */
	private static MethodType configType()
	{
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(YamlConfiguration.class, parameters);
	}
	
	/**
	 * Same pattern with cell 3; it receives the builder returned by buildFirst.
	 */
	private static StringBuilder buildSecond(Object builder, Object part)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(3);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(3, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, part);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 4 and settingType; the configuration argument is the one loaded just
	 * before.
	 */
	private static String getFirstSetting(Object configuration, Object path)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(4);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(4, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) l.get()).getTarget().invokeExact(configuration, path);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Type shared by the four setting helpers, cells 4, 8, 12 and 15.
	 */
	private static MethodType settingType()
	{
		Class<?>[] parameters = { Object.class, Object.class };
		return MethodType.methodType(String.class, parameters);
	}
	
	/**
	 * Same pattern with cell 5.
	 */
	private static StringBuilder buildThird(Object builder, Object part)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(5);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(5, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, part);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 6 and configType.
	 */
	private static YamlConfiguration loadSecondConfig(Object id)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(6);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(6, null, error);
			}
		}
		try
		{
			return (YamlConfiguration) ((CallSite) l.get()).getTarget().invokeExact(id);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 7.
	 */
	private static StringBuilder buildFourth(Object builder, Object part)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(7);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(7, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, part);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 8 and settingType.
	 */
	private static String getSecondSetting(Object configuration, Object path)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(8);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(8, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) l.get()).getTarget().invokeExact(configuration, path);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 9 and toStringType; its result is the url passed to openConnection.
	 */
	private static String builderToString(Object builder)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(9);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(9, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) l.get()).getTarget().invokeExact(builder);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Type shared by cells 9, 19, 21, 23 and 25, each taking one Object and returning a String.
	 */
	private static MethodType toStringType()
	{
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(String.class, parameters);
	}
	
	/**
	 * Same pattern with cell 10; it receives the builder from buildFourth.
	 */
	private static StringBuilder buildFifth(Object builder, Object part)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(10);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(10, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(builder, part);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 11 and configType.
	 */
	private static YamlConfiguration loadThirdConfig(Object id)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(11);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(11, null, error);
			}
		}
		try
		{
			return (YamlConfiguration) ((CallSite) l.get()).getTarget().invokeExact(id);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 12; its result becomes the user argument.
	 */
	private static String getThirdSetting(Object configuration, Object path)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(12);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(12, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) l.get()).getTarget().invokeExact(configuration, path);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 13 and configType.
	 */
	private static YamlConfiguration loadFourthConfig(Object id)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(13);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(13, null, error);
			}
		}
		try
		{
			return (YamlConfiguration) ((CallSite) l.get()).getTarget().invokeExact(id);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 14 and connectionType, passing url, user and password in that order.
	 */
	private static Connection openConnection(Object url, Object user, Object password)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(14);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectionType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(14, null, error);
			}
		}
		try
		{
			return (Connection) ((CallSite) l.get()).getTarget().invokeExact(url, user, password);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Three Object parameters returning a Connection, matching the cast used in openConnection.
	 */
	private static MethodType connectionType()
	{
		Class<?>[] parameters = { Object.class, Object.class, Object.class };
		return MethodType.methodType(Connection.class, parameters);
	}
	
	/**
	 * Same pattern with cell 15; its result becomes the password argument.
	 */
	private static String getFourthSetting(Object configuration, Object path)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(15);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(15, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) l.get()).getTarget().invokeExact(configuration, path);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 16 and logType. The target is invoked as a statement with no cast, so
	 * its symbolic type is (Object) returning void. Anything the target throws leaves through
	 * pass, and so escapes the catch block in connect.
	 */
	private static void logConnectError(Object exception)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(16);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", logType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(16, null, error);
			}
		}
		try
		{
			((CallSite) l.get()).getTarget().invokeExact(exception);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Type shared by the six logging helpers, cells 16, 17, 18, 20, 22, 24 and 26, minus none: one
	 * Object argument and a void result.
	 */
	private static MethodType logType()
	{
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(void.class, parameters);
	}
	
	/**
	 * Same pattern with cell 17, used when close() fails.
	 */
	private static void logDisconnectError(Object exception)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(17);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", logType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(17, null, error);
			}
		}
		try
		{
			((CallSite) l.get()).getTarget().invokeExact(exception);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 18, used when table creation fails.
	 */
	private static void logCreateTableError(Object exception)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(18);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", logType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(18, null, error);
			}
		}
		try
		{
			((CallSite) l.get()).getTarget().invokeExact(exception);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 19 and toStringType.
	 */
	private static String existingUuidString(Object uuid)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(19);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(19, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) l.get()).getTarget().invokeExact(uuid);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 20; isPlayerExisting returns false after it.
	 */
	private static void logExistsError(Object exception)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(20);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", logType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(20, null, error);
			}
		}
		try
		{
			((CallSite) l.get()).getTarget().invokeExact(exception);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 21 and toStringType.
	 */
	private static String registeredUuidString(Object uuid)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(21);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(21, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) l.get()).getTarget().invokeExact(uuid);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 22.
	 */
	private static void logRegisterError(Object exception)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(22);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", logType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(22, null, error);
			}
		}
		try
		{
			((CallSite) l.get()).getTarget().invokeExact(exception);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 23 and toStringType.
	 */
	private static String deathUuidString(Object uuid)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(23);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(23, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) l.get()).getTarget().invokeExact(uuid);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 24; getDeathMessages returns null after it.
	 */
	private static void logGetError(Object exception)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(24);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", logType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(24, null, error);
			}
		}
		try
		{
			((CallSite) l.get()).getTarget().invokeExact(exception);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 25 and toStringType.
	 */
	private static String setUuidString(Object uuid)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(25);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(25, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) l.get()).getTarget().invokeExact(uuid);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	
	/**
	 * Same pattern with cell 26.
	 */
	private static void logSetError(Object exception)
	{
		CallSiteLinkage l = CallSiteLinkage.cells.get(26);
		if (l == null)
		{
			try
			{
				l = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", logType()), null);
			}
			catch (LinkageError error)
			{
				l = CallSiteLinkage.keep(26, null, error);
			}
		}
		try
		{
			((CallSite) l.get()).getTarget().invokeExact(exception);
		}
		catch (Throwable thrown)
		{
			throw CallSiteLinkage.pass(thrown);
		}
	}
	/**
	 * One immutable entry per linked call point, holding either the linked value or the
	 * LinkageError met while linking it.
	 */
	private static final class CallSiteLinkage
	{
		/**
		 * Twenty-seven slots, indices 0 to 26, each used by exactly one helper; a null slot means
		 * that helper has not linked yet.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(27);
		
		final Object value;
		
		final LinkageError error;
		
		CallSiteLinkage(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}
		
		/**
		 * compareAndSet stores only into an empty slot, and the slot's content is then returned.
		 * Example: two threads link cell 4 at once, and only the first store wins; the second
		 * thread discards its own entry and uses the winner's.
		 */
		static CallSiteLinkage keep(int index, Object value, LinkageError error)
		{
			cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
			return cells.get(index);
		}
		
		/**
		 * Rethrows the same cached error instance on every call, so a failed link fails
		 * identically each time.
		 */
		Object get()
		{
			if (error != null)
			{
				throw error;
			}
			return value;
		}
		
		/**
		 * Calls the bootstrap with (lookup, name, type) and insists on a CallSite whose target
		 * type equals arguments[2]. The ClassCastException or WrongMethodTypeException thrown
		 * otherwise is caught below and wrapped in BootstrapMethodError, a LinkageError the
		 * helpers cache. Other Errors pass through unchanged, and those that are not LinkageErrors
		 * are not cached by the helpers.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments)
		{
			try
			{
				Object result = bootstrap.invokeWithArguments(arguments);
				if (!(result instanceof CallSite))
				{
					throw new ClassCastException();
				}
				if (!((CallSite) result).getTarget().type().equals(arguments[2]))
				{
					throw new WrongMethodTypeException();
				}
				return result;
			}
			catch (Error error)
			{
				throw error;
			}
			catch (Throwable throwable)
			{
				throw new BootstrapMethodError(throwable);
			}
		}
		
		/**
		 * Requires a bootstrap with at least two parameters whose first is a Lookup, invokes it,
		 * and passes the result through an identity handle of the class in arguments[2]. That
		 * conversion fails on a result of the wrong type, and any non-Error failure becomes
		 * BootstrapMethodError.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments)
		{
			try
			{
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
				{
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			}
			catch (Error error)
			{
				throw error;
			}
			catch (Throwable throwable)
			{
				throw new BootstrapMethodError(throwable);
			}
		}
		
		/**
		 * A LinkageError cause is returned as is. Otherwise the type picks the error, with
		 * IncompatibleClassChangeError as the default. Example: a NoSuchMethodException with no
		 * cause becomes a NoSuchMethodError with the same message and the exception as its cause.
		 */
		static LinkageError failure(ReflectiveOperationException exception)
		{
			if (exception.getCause() instanceof LinkageError)
			{
				return (LinkageError) exception.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
			if (exception instanceof IllegalAccessException)
			{
				error = new IllegalAccessError(exception.getMessage());
			}
			if (exception instanceof NoSuchMethodException)
			{
				error = new NoSuchMethodError(exception.getMessage());
			}
			if (exception instanceof NoSuchFieldException)
			{
				error = new NoSuchFieldError(exception.getMessage());
			}
			// initCause succeeds because each error above was created without a cause.
			error.initCause(exception.getCause() == null ? exception : exception.getCause());
			return error;
		}
		
		/**
		 * The unchecked cast is erased, so the throwable is thrown as it is: a checked
		 * SQLException needs no wrapping or declaration, since T is inferred as RuntimeException.
		 * It never returns; the return type only lets callers write throw pass(...), so the
		 * compiler treats the branch as ended.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T
		{
			throw (T) throwable;
		}
	}
	
}
