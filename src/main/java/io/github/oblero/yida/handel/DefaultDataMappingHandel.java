/*
 * Defines a handler whose single method accepts a class and an object and has an empty body.
 */
package io.github.oblero.yida.handel;

/**
 * 默认数据映射处理类
 */
public class DefaultDataMappingHandel {

    public void test(Class clazz, Object object) {

    }
}
