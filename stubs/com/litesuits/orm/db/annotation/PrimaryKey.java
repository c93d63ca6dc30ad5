/*
 * Stand-in for the litesuits ORM (not served by any registry): a small replacement written for this
 * app, only the members the app calls. Marks the primary-key field of an entity and says who assigns
 * its value.
 */
package com.litesuits.orm.db.annotation;

import com.litesuits.orm.db.enums.AssignType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
	AssignType value();
}
