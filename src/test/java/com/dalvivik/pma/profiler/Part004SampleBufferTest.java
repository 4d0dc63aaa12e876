package com.dalvivik.pma.profiler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class Part004SampleBufferTest {

  @Test
  void samplesAreClampedStopAtZeroAndReachListeners() {
    SampleBuffer buffer = new SampleBuffer(100);
    List<Integer> events = new ArrayList<>();
    buffer.addListener(e -> events.add(e.getType()));

    buffer.appendBytes(new byte[] { 10, (byte) 200, 0, 7 });

    assertEquals(2, buffer.getPageLength());
    assertEquals(10, buffer.getMarkValue(0));
    assertEquals(100, buffer.getMarkValue(1));
    assertEquals(List.of(BufferEvent.DATA_CHANGED), events);
  }

  @Test
  void packedBytesPairMarksWithGaps() {
    SampleBuffer buffer = new SampleBuffer(255);
    buffer.setPacked(true);
    buffer.appendBytes(new byte[] { 12, 5, 3, 4 });

    assertEquals(2, buffer.getPageLength());
    assertEquals(12, buffer.getMarkValue(0));
    assertEquals(3, buffer.getGapValue(0));
    assertEquals(4, buffer.getGapValue(1));
  }
}
