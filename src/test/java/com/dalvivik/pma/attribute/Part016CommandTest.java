package com.dalvivik.pma.attribute;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Commands of the CST editor (016 attribute): printing them. */
class Part016CommandTest {

  @Test
  void replyWithoutOutputPrintsAnEmptyOutput() {
    Command reply = new Command("AB", Command.replyOp, "");

    assertTrue(reply.toString().contains("Output: \n"));
  }
}
