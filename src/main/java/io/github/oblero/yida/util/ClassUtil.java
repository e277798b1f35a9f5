package io.github.oblero.yida.util;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Field type checks used by the entity mapping.
 */
public class ClassUtil {

    /**
     * Whether the field holds a simple value (primitive, wrapper, String, number, date) or a List.
     */
    public static boolean isBasicTypeOrList(Field field) {
        Class<?> type = field.getType();
        return cn.hutool.core.util.ClassUtil.isSimpleValueType(type) || List.class.isAssignableFrom(type);
    }
}
