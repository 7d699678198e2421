/*
 * A field annotation kept at runtime. It carries a view resource id, so reflection can tell which
 * view belongs in an annotated field.
 */
package com.seltevel.cctong.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入: 字段对应的控件 id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewID {
    int id();
}
