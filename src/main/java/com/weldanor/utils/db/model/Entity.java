package com.weldanor.utils.db.model;

/**
 * A row of the embedded database.
 */
public interface Entity {
}
