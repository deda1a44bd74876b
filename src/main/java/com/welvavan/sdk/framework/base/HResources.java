package com.welvavan.sdk.framework.base;

import android.content.Context;

import com.welvavan.sdk.framework.AppConfig;

import java.lang.reflect.Field;

/**
 * Finds the SDK's resources by name at run time, in the package of the game that merged them, so
 * that the SDK's code needs no R class of its own. An unknown name gives 0.
 */
public class HResources {

	/**
	 * Each of these returns 0 when the name is missing from the game's package, and Android treats
	 * 0 as no resource.
	 */
	public static int layout(String name) {
		return identifier(name, "layout");
	}

	public static int id(String name) {
		return identifier(name, "id");
	}

	public static int string(String name) {
		return identifier(name, "string");
	}

	public static int drawable(String name) {
		return identifier(name, "drawable");
	}

	public static int style(String name) {
		return identifier(name, "style");
	}

	public static int anim(String name) {
		return identifier(name, "anim");
	}

	/**
	 * The attribute ids of a declare-styleable, or null where none has that name.
	 */
	public static int[] styles(String name) {
		Object value = styleableField(name);
		// An int[] field is the declare-styleable itself, and an Integer field is an attribute's
		// index in it.
		return value instanceof int[] ? (int[]) value : null;
	}

	/**
	 * The index of an attribute in its declare-styleable, or -1 where none has that name.
	 */
	public static int styleable(String name) {
		Object value = styleableField(name);
		return value instanceof Integer ? (Integer) value : -1;
	}

	private static int identifier(String name, String type) {
		Context context = AppConfig.getInstance().getAppContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private static Object styleableField(String name) {
		Context context = AppConfig.getInstance().getAppContext();
		try {
			Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
			Field field = styleable.getField(name);
			return field.get(null);
		} catch (Exception e) {
			// Any failure, such as no R$styleable class or no such field, ends as null.
			return null;
		}
	}
}
