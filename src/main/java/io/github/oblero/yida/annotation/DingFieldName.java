/*
 * Declares a field annotation that is kept at runtime, so reflection can read the string name it
 * carries.
 */
package io.github.oblero.yida.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Yida ding field name
 *
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DingFieldName {

  String value() default "";

}
