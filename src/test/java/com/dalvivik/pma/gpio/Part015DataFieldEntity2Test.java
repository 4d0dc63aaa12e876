package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Part015DataFieldEntity2Test {

	/** An operation whose source field no longer exists is described with "(Not Found)". */
	@Test
	void missingSourceFieldIsDescribedAsNotFound() {
		DataFieldEntity2 entity = new DataFieldEntity2();
		entity.setFieldId(4096);
		entity.setValueType(1);
		entity.setValue(Long.valueOf(5000));

		assertTrue(entity.getInfo().contains("(Not Found)"), entity.getInfo());
	}
}
