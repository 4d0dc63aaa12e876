package com.dalvivik.pma.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.dalvivik.pma.pdb.PdbProfiler;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.TestProductFrame;
import com.dalvivik.pma.profiler.DefaultMediaProfilerModel;
import com.dalvivik.pma.util.FileHandler;

/** Media profiler: a profile saved to an .mpd file opens in a new profiler with the same samples and thresholds. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PanelMediaProfilerFileTest {

  @Test
  void savedProfileReopens(@TempDir File dir) throws Exception {
    ProductFrame frame = TestProductFrame.start(dir);
    File file = new File(dir, "capture.mpd");
    MediaProfiler[] p = new MediaProfiler[2];
    SwingUtilities.invokeAndWait(() -> {
      p[0] = new PdbProfiler(frame);
      DefaultMediaProfilerModel m = (DefaultMediaProfilerModel) p[0].getModel();
      m.setMaxSampleValue(1023);
      m.setGapThreshHold(512);
      m.addSamples(new int[] {200, 880, 7});
      p[0].new ProfilerPropertyIO(file).write();
      p[1] = new PdbProfiler(frame);
      p[1].new ProfilerPropertyIO(file).read();
    });
    assertEquals(5066820, FileHandler.getFileType(file)); // what Open accepts
    DefaultMediaProfilerModel back = (DefaultMediaProfilerModel) p[1].getModel();
    assertEquals(3, back.getSampleCount());
    assertEquals(880, back.getSampleAt(1));
    assertEquals(512, back.getGapThreshHold());
    SwingUtilities.invokeAndWait(() -> { p[0].dispose(); p[1].dispose(); });
  }
}
