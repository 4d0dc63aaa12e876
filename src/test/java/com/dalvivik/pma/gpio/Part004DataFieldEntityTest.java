package com.dalvivik.pma.gpio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Part004DataFieldEntityTest {

	/** An action whose source field no longer exists is described with "(Not Found)". */
	@Test
	void missingSourceFieldIsDescribedAsNotFound() {
		// The GPIO model is loaded first, as the program does.
		GpioProperties.getPrinterModel();
		DataFieldEntity entity = new DataFieldEntity();
		entity.setFieldId(4096);
		entity.setSourceType(1);
		entity.setValue(Long.valueOf(4000));

		assertTrue(entity.getInfo().contains("(Not Found)"), entity.getInfo());
	}
}
