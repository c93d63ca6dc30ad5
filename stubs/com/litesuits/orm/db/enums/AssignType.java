/*
 * Stand-in for the litesuits ORM (not served by any registry): a small replacement written for this
 * app, only the members the app calls. BY_MYSELF: the caller sets the key; AUTO_INCREMENT: the
 * database assigns it when the field is 0 and the ORM writes it back into the object.
 */
package com.litesuits.orm.db.enums;

public enum AssignType {
	BY_MYSELF, AUTO_INCREMENT
}
