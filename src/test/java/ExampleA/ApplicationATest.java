/*
 * Runs main and checks that a visible FrameA window appears with the expected title, then disposes
 * that window.
 */
package ExampleA;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;

import org.junit.Test;

public class ApplicationATest {
  @Test
  public void mainShowsTheForm() {
    ApplicationA.main(new String[0]);
    Frame shown = null;
    for (Frame frame : Frame.getFrames()) {
      if (frame instanceof FrameA && frame.isVisible()) {
        shown = frame;
      }
    }
    assertEquals("挿入のテスト", shown.getTitle());
    shown.dispose();
  }
}
