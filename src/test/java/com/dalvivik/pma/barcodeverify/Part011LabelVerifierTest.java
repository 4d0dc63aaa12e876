package com.dalvivik.pma.barcodeverify;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.dalvivik.pma.status.PrinterSettings;
import org.junit.jupiter.api.Test;

/** Barcode verification: connecting to a printer that has no open connection. */
class Part011LabelVerifierTest {

  @Test
  void openConnectionWithoutPrinterSessionReturns() {
    LabelVerifier verifier = new LabelVerifier(new Part011BarcodeDatabaseTest.Parent(), new PrinterSettings(), "P1.odv");
    assertDoesNotThrow(verifier::openConnection);
  }
}
