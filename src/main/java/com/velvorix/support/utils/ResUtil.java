package com.velvorix.support.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * 功能描述 ：	SDK中的资源管理类--通过反射获取相应的资源
 * 
 */
public class ResUtil {
	
	private static String defPackage;
	
	/** 全渠道打包中的基包名 */
	private static String flavorsBasePackage;
	
	/**
	 * 功能描述 ：	根据layout名称获取资源文件id
	 * 
	 * @param context
	 * @param resName
	 * @return
	 */
	public static int getLayoutId(Context context, String resName) {
		
		// Resources.getIdentifier returns 0 when no resource of that name and type exists in the
		// app's package. defPackage is shared and overwritten by every call.
		defPackage = context.getPackageName();
		return context.getResources().getIdentifier(resName, "layout", defPackage);
	}
	
	/**
	 * 功能描述 ：	根据string名称获取资源文件id
	 * 
	 * @param resName
	 * 
	 * @param context
	 * @return
	 */
	public static int getStringId(Context context, String resName) {
		
		defPackage = context.getPackageName();
		return context.getResources().getIdentifier(resName, "string", defPackage);
	}
	
	/**
	 * 功能描述 ：	根据drawable名称获取资源文件id
	 * 
	 * @param resName
	 * 
	 * @param context
	 * @return
	 */
	public static int getDrawableId(Context context, String resName) {

		defPackage = context.getPackageName();
		return context.getResources().getIdentifier(resName, "drawable", defPackage);
	}
	
	/**
	 * 功能描述 ：	根据dimen名称获取资源文件id
	 * 
	 * @param resName
	 * 
	 * @param context
	 * @return
	 */
	public static int getDimenId(Context context, String resName) {
		
		defPackage = context.getPackageName();
		return context.getResources().getIdentifier(resName, "dimen", defPackage);
	}
	
	/**
	 * 功能描述 ：	根据style名称获取资源文件id
	 * 
	 * @param resName
	 * 
	 * @param context
	 * @return
	 */
	public static int getStyleId(Context context, String resName) {
		
		defPackage = context.getPackageName();
		return context.getResources().getIdentifier(resName, "style", defPackage);
	}
	
	/**
	 * 功能描述 ：	根据id名称获取资源文件id
	 * 
	 * @param resName
	 * 
	 * @param context
	 * @return
	 */
	public static int getId(Context context, String resName) {
		
		defPackage = context.getPackageName();
		return context.getResources().getIdentifier(resName, "id", defPackage);
	}
	
	/**
	 * 功能描述 ：	根据color名称获取资源文件id
	 * 
	 * @param resName
	 * 
	 * @param context
	 * @return
	 */
	public static int getColorId(Context context, String resName) {
		
		defPackage = context.getPackageName();
		return context.getResources().getIdentifier(resName, "color", defPackage);
	}
	
	/**
	 * 功能描述 ：	根据array名称获取资源文件id
	 * 
	 * @param resName
	 * 
	 * @param context
	 * @return
	 */
	public static int getArrayId(Context context, String resName) {
		
		defPackage = context.getPackageName();
		return context.getResources().getIdentifier(resName, "array", defPackage);
	}
	
	/**
	 * 功能描述 ：	获取对应styleable名的数组
	 * 
	 * @param resName
	 * 
	 * @param context
	 * @return
	 */
	public static int[] getStyleAbleArray(Context context, String resName) {

		// styleable arrays have no resource id, so they are read from R by reflection. A missing
		// name gives null.
		return (int[]) getIdentifier(context, resName, "styleable");
	}
	
	/**
	 * 功能描述 ：	获取对应styleable名的id
	 * 
	 * @param resName
	 * 
	 * @param context
	 * @return
	 */
	public static int getStyleAbleId(Context context, String resName) {
		
		// A missing name yields null, and unboxing it here throws NullPointerException.
		return (Integer) getIdentifier(context, resName, "styleable");
	}
	
	/**
	 * 功能描述 ：	设置全渠道打包中的基包名
	 * 
	 * @param flavorsBasePackage
	 */
	public static void setFlavorsBasePackage(String flavorsBasePackage) {
		
		ResUtil.flavorsBasePackage = flavorsBasePackage;
	}
	
	/**
	 * 功能描述 ：	通过反射从R类中获取指定类型和名称的资源
	 * 
	 * @param context
	 *            the context
	 * @param name
	 *            the name
	 * @param type
	 *            the type
	 * @return the identifier
	 */
	private static Object getIdentifier(Context context, String name, String type) {
		
		// When setFlavorsBasePackage has set a base package, R is looked up there instead of under
		// getPackageName().
		if (TextUtils.isEmpty(flavorsBasePackage)) {
			// 获取R的包名路径
			defPackage = context.getPackageName();
		} else {
			// 获取R文件内容用
			defPackage = flavorsBasePackage;
		}
		String className = defPackage + ".R";
		try {
			Class<?> cls = Class.forName(className);
			// Searches the nested classes of R for one named like type, such as "styleable", then
			// for a public field named name. Any reflection failure is logged and gives null.
			for (Class<?> childClass : cls.getClasses()) {
				String simple = childClass.getSimpleName();
				if (simple.equals(type)) {
					for (Field field : childClass.getFields()) {
						String fieldName = field.getName();
						if (fieldName.equals(name)) {
							return field.get(null);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
