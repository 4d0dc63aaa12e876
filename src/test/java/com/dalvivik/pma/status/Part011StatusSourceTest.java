package com.dalvivik.pma.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.util.PpmUtils;

/** Status messages posted close together all reach the observers. */
@Timeout(30)
class Part011StatusSourceTest {

  /** Takes a little time between reading and setting the changed flag, as a busy machine may. */
  static class SlowSource extends StatusSource {
    public void dispatch(StatusMessage msg) {
      postAsync(msg);
    }

    public boolean hasChanged() {
      boolean changed = super.hasChanged();
      PpmUtils.pause(50);
      return changed;
    }

    protected void setChanged() {
      super.setChanged();
      PpmUtils.pause(50);
    }
  }

  @Test
  void twoMessagesPostedTogetherAreBothDelivered() {
    SlowSource source = new SlowSource();
    List<String> got = Collections.synchronizedList(new ArrayList<>());
    source.addObserver((o, arg) -> got.add(((StatusSource.StatusMessage) arg).text));

    source.post(1, "first", 0);
    source.post(2, "second", 0);

    long end = System.currentTimeMillis() + 3000;
    while (got.size() < 2 && System.currentTimeMillis() < end) {
      PpmUtils.pause(20);
    }
    PpmUtils.pause(300); // nothing more arrives late
    Collections.sort(got);
    assertEquals(List.of("first", "second"), got);
  }
}
