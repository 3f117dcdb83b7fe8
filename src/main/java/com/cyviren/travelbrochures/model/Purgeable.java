package com.cyviren.travelbrochures.model;

import com.cyviren.travelbrochures.operation.OperationOwner;
import com.cyviren.travelbrochures.persistence.Persistent;

import java.io.File;

/**
 * Something whose files on disk may be deleted to free space: collections, dynamic content and
 * shared resources.
 */
public interface Purgeable extends OperationOwner, Persistent {

	String getId();

	/**
	 * Names the purgeable's directories.
	 */
	String getLocalStorageId();

	File getRoot();

	File getTempRoot();

	/**
	 * Bytes on disk under the root.
	 */
	long getSize();

	void setSize(long size);

	long getLastAccessedTime();

	void setLastAccessedTime(long lastAccessedTime);
}
