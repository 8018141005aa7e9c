/*
 * Runtime-visible annotation for types and methods that carries one mapping string, empty unless
 * given.
 */
package com.solretec.zhwg.servlet.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Action类与方法的URL映射
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface UrlMapping {
	String value() default "";
}
