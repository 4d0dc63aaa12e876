package com.dalvivik.pma.profiler;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import javax.swing.JCheckBoxMenuItem;

import org.junit.jupiter.api.Test;

/** The media profiler window builds its menus and toolbar from the MediaProfiler bundle. */
class Part005ProfilerFrameTest {

  @Test
  void opensWithMenusAndCrosshairOn() {
    ProfilerFrame f = new ProfilerFrame() {
      protected void open() {}
      protected void saveAs() {}
      protected void save() {}
      protected Vector getSources() { return null; }
      protected void runProfile() {}
      protected void stop() {}
      protected String getFieldText(int index) { return ""; }
    };
    try {
      assertTrue(f.getJMenuBar().getMenuCount() >= 3);
      assertTrue(((JCheckBoxMenuItem) ProfilerFrame.resources.getMenuItem("jcbShowCrosshair")).isSelected());
    } finally {
      f.dispose();
    }
  }
}
