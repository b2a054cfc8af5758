/*
 * Converts between SAX attribute text and typed values for level readers and writers. Each
 * Attributes-based parser looks the attribute up by name and falls back to its default only when
 * the attribute is absent, so present but malformed text still throws from Integer, Long, Float or
 * Enum parsing. Only the String overloads of parseInteger and parseEnum turn bad text into the
 * default. Each serialize method writes text that its matching parser reads back.
 */
package utils;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * Reads and writes attribute values. An absent attribute gives the default, whether or not it is
 * marked required. Vectors are "x,y", sets are joined with "," and lists with ";".
 */
public class XMLUtils {

	/**
	 * parseSet and parseList call this once for each separated piece, in the order the pieces
	 * appear in the text.
	 */
	public interface ElementParser<T> {
		public T parse(String s);
	}

	/**
	 * The returned text must not contain ";", or parseList would split that element into several
	 * pieces when reading it back.
	 */
	public interface ElementSerializer<T> {
		public String serialize(T e);
	}

	/**
	 * The raw attribute text, or null when absent.
	 */
	public static String getValue(Attributes atts, String name, boolean required) {
		// The required flag is not checked, so a missing attribute gives null here rather than an
		// exception.
		return atts.getValue(name);
	}

	public static boolean parseBoolean(Attributes atts, String name, boolean required, boolean def) {
		String v = atts.getValue(name);
		// Any present text other than "true", in any letter case, reads as false. For example,
		// "yes" gives false, not def.
		return v == null ? def : Boolean.parseBoolean(v);
	}

	public static String serializeBoolean(boolean b) {
		return Boolean.toString(b);
	}

	public static int parseInteger(Attributes atts, String name, boolean required, int def) {
		String v = atts.getValue(name);
		// Only absence gives def; text such as "12a" throws NumberFormatException.
		return v == null ? def : Integer.parseInt(v);
	}

	/**
	 * Def for null or unparsable text.
	 */
	public static int parseInteger(String value, int def) {
		// Integer.parseInt throws NumberFormatException for null as well, so this one catch covers
		// both cases. For example, "12a" gives def.
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static String serializeInteger(int i) {
		return Integer.toString(i);
	}

	public static long parseLong(Attributes atts, String name, boolean required, long def) {
		String v = atts.getValue(name);
		return v == null ? def : Long.parseLong(v);
	}

	public static String serializeLong(long l) {
		return Long.toString(l);
	}

	public static float parseFloat(Attributes atts, String name, boolean required, float def) {
		String v = atts.getValue(name);
		return v == null ? def : Float.parseFloat(v);
	}

	public static String serializeFloat(float f) {
		return Float.toString(f);
	}

	/**
	 * Null when absent.
	 */
	public static Vector2 parseVector(Attributes atts, String name, boolean required) {
		String v = atts.getValue(name);
		return v == null ? null : parseVector(v);
	}

	public static Vector2 parseVector(String value) {
		// Only the first two comma-separated parts are read, so "3.0,4.0" gives (3, 4), while text
		// with no comma throws ArrayIndexOutOfBoundsException.
		String[] parts = value.split(",");
		return new Vector2(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
	}

	public static String serializeVector(Vector2 v) {
		// Float.toString keeps enough digits for Float.parseFloat to restore the same value, so a
		// written vector reads back unchanged.
		return Float.toString(v.x) + "," + Float.toString(v.y);
	}

	public static <T extends Enum<T>> T parseEnum(Class<T> c, Attributes atts, String name, boolean required, T def) {
		String v = atts.getValue(name);
		// Enum.valueOf needs the exact constant name, case included; an unknown name throws
		// IllegalArgumentException.
		return v == null ? def : Enum.valueOf(c, v);
	}

	/**
	 * Def for null or unknown names.
	 */
	public static <T extends Enum<T>> T parseEnum(Class<T> c, String value, T def) {
		try {
			return Enum.valueOf(c, value);
		} catch (IllegalArgumentException | NullPointerException e) {
			return def;
		}
	}

	public static String serializeEnum(Enum<?> e) {
		// name() is used rather than toString(), so the text matches what Enum.valueOf expects
		// even if toString is overridden.
		return e.name();
	}

	/**
	 * Empty when absent or empty.
	 */
	public static <T> Set<T> parseSet(Attributes atts, String name, boolean required, ElementParser<T> p) {
		Set<T> set = new HashSet<T>();
		String v = atts.getValue(name);
		// This check is needed because "".split(",") yields one empty piece, which would otherwise
		// be handed to the parser.
		if (v == null || v.isEmpty()) return set;
		// Pieces that parse to equal elements collapse into one, since the result is a HashSet.
		for (String s : v.split(",")) set.add(p.parse(s));
		return set;
	}

	public static <T> String serializeSet(Set<T> set) {
		StringBuilder sb = new StringBuilder();
		for (T t : set) {
			// The separator goes before every element but the first, and an empty set gives "",
			// which parseSet reads back as empty. Elements are written with toString, in the set's
			// iteration order.
			if (sb.length() > 0) sb.append(",");
			sb.append(t);
		}
		return sb.toString();
	}

	/**
	 * Empty when absent or empty.
	 */
	public static <T> ArrayList<T> parseList(Attributes atts, String name, boolean required, ElementParser<T> p) {
		ArrayList<T> list = new ArrayList<T>();
		String v = atts.getValue(name);
		if (v == null || v.isEmpty()) return list;
		// The list keeps duplicates and the text order, unlike parseSet.
		for (String s : v.split(";")) list.add(p.parse(s));
		return list;
	}

	public static <T> String serializeList(List<T> list, ElementSerializer<T> s) {
		StringBuilder sb = new StringBuilder();
		for (T t : list) {
			// A list written here and read by parseList keeps its length only if no serialized
			// element is empty or contains ";".
			if (sb.length() > 0) sb.append(";");
			sb.append(s.serialize(t));
		}
		return sb.toString();
	}
}
