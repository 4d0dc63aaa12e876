/*
 * Save-choice codes; NONE means the version dialog was cancelled.
 */
package com.dalvivik.pma.base;

public interface SaveMode {
	
	int NONE     = -1;
	int CURRENT  = 0;
	int LEVEL    = 1;
	int REVISION = 2;
	int VERSION  = 3;
	int NEW_APP  = 4;
}
