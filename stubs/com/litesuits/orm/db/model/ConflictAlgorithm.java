/*
 * Stand-in for the litesuits ORM (not served by any registry): a small replacement written for this
 * app, only the members the app calls. Conflict handling of an update.
 */
package com.litesuits.orm.db.model;

/**
 * Only Replace is defined here; litesuits' enum also has None, Rollback, Abort, Fail and Ignore.
 */
public enum ConflictAlgorithm {
	Replace
}
