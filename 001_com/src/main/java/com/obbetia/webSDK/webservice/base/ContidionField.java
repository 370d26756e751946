/*
 * Field marker kept at run time so reflection can read it; name sets the condition key and is
 * empty by default.
 */
package com.obbetia.webSDK.webservice.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能：标记参与查询条件（toCondition）的字段；name 为条件中的字段名，空时用小写的字段名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContidionField {
	String name() default "";
}
