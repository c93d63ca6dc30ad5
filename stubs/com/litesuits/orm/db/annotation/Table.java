/*
 * Stand-in for the litesuits ORM (not served by any registry): a small replacement written for this
 * app, only the members the app calls. Table name of an entity class; without it the class's simple
 * name is used.
 */
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String value();
}
