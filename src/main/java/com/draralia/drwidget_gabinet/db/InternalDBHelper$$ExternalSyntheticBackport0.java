/*
 * An empty final class in the db package with no fields or methods of its own.
 */
package com.draralia.drwidget_gabinet.db;

public final class InternalDBHelper$$ExternalSyntheticBackport0 {}
