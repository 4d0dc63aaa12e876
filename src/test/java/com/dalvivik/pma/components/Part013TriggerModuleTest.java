package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Capture triggers: where recording starts and how much is kept. */
class Part013TriggerModuleTest {

  private static TriggerModule startOn(String trigger, int offset) {
    TriggerProperties props = new TriggerProperties();
    props.setStartTrigger(trigger);
    props.setStartTrigOffset(offset);
    TriggerModule trig = new TriggerModule();
    trig.init(props);
    return trig;
  }

  @Test
  void startTriggerAfterReverseDataIsFound() {
    TriggerModule trig = startOn("GO", 0);
    byte[] reverse = "[[[R]]]".getBytes();
    trig.addReverseData(reverse, reverse.length);
    trig.add("xxGOyy".getBytes(), 1);
    assertEquals(1, trig.getStatus()); // recording started
  }

  @Test
  void triggerAtStreamStartCountsOnlyTheBytesKept() {
    TriggerModule trig = startOn("AB", 10);
    trig.add("ABxyz".getBytes(), 1);
    assertEquals(1, trig.getStatus());
    assertEquals(5, trig.getBufferSize());
    assertEquals(5, trig.getBuffer().length);
  }
}
