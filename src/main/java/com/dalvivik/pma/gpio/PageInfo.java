package com.dalvivik.pma.gpio;

/**
 * Where a printed page of the GPIO report starts: the table, the index of the next table and the
 * first mapping on the page.
 */
class PageInfo {

	MappingTable table = null;

	int tableIndex = 0;

	int mappingIndex = 0;
}
