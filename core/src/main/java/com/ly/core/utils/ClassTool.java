/*
 * Reads non-public fields of a dex class loader by reflection, one level per call: getPathList
 * gives the loader's path list, getDexElements gives that list's element array, and getDexFile
 * gives an element's dex file. Each goes through getFieldValue, which throws NoSuchFieldException
 * when the lookup finds no such field.
 */
package com.ly.core.utils;

import com.ly.core.sys.Reflection;

import java.lang.reflect.Field;

import dalvik.system.BaseDexClassLoader;

/**
 * Reads the dex files behind a class loader: BaseDexClassLoader.pathList, its dexElements, and
 * each element's dexFile.
 */
public class ClassTool {
    public static Object getPathList(BaseDexClassLoader classLoader) throws Exception {
        return getFieldValue(BaseDexClassLoader.class, classLoader, "pathList");
    }

    public static Object getDexElements(Object pathList) throws Exception {
        return getFieldValue(pathList.getClass(), pathList, "dexElements");
    }

    public static Object getDexFile(Object element) throws Exception {
        return getFieldValue(element.getClass(), element, "dexFile");
    }

    private static Object getFieldValue(Class<?> clazz, Object obj, String name) throws Exception {
        Field field = Reflection.getDeclaredFieldNoException(clazz, name);
        if (field == null) {
            throw new NoSuchFieldException(clazz.getName() + "." + name);
        }
        // The fields read here are not public, so without setAccessible the call to field.get
        // would throw IllegalAccessException.
        field.setAccessible(true);
        return field.get(obj);
    }
}
