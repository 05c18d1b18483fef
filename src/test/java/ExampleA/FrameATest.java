/*
 * Drives a showing FrameA against a MySQL database, checking that picking a picture, inserting and
 * cancelling update the form and table. Buttons that open modal dialogs go through whileShowing,
 * where a second thread waits for the dialog with await and answers it by typing keys in pick or
 * by closing a message in click.
 */
package ExampleA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.FileDialog;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FrameATest {
  /**
   * System properties override these defaults for a local server, user root and an empty password.
   */
  static final String SERVER = System.getProperty("db.server", "localhost");
  static final String USER = System.getProperty("db.user", "root");
  static final String PASS = System.getProperty("db.pass", "");

  FrameA frame;

  @Before
  public void showFrame() throws Exception {
    // Built on the event thread and waited for, so each test starts with its own showing frame.
    SwingUtilities.invokeAndWait(() -> {
      frame = new FrameA();
      frame.setVisible(true);
    });
  }

  @After
  public void disposeFrame() throws Exception {
    SwingUtilities.invokeAndWait(frame::dispose);
  }

  @Test
  public void pickSetsThePictureAndCancelKeepsIt() throws Exception {
    File file = picture();
    pick(file);
    assertEquals(file, frame.pict);
    Icon icon = frame.pictLabel.getIcon();
    // The temporary picture is 3 pixels wide, so the label's icon is expected to keep that width.
    assertEquals(3, icon.getIconWidth());
    // Escape must leave the file and the very same icon unchanged.
    pick(null);
    assertEquals(file, frame.pict);
    assertSame(icon, frame.pictLabel.getIcon());
  }

  @Test
  public void insertWritesTheRowAndClearsTheForm() throws Exception {
    // The nanoTime suffix makes the name unique, so the query sees only this run's row.
    String name = "画像" + System.nanoTime();
    File file = picture();
    fill(name, PASS);
    pick(file);
    assertEquals("登録完了いたしました", click(frame.insertButton));
    try (Connection db = connect();
        PreparedStatement ps = db.prepareStatement("select memo, length, pict from pict_table where name = ?")) {
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      assertTrue(rs.next());
      assertEquals("メモ", rs.getString(1));
      // The length column must equal the file's size in bytes and the pict column its exact
      // contents.
      assertEquals(file.length(), rs.getLong(2));
      assertArrayEquals(Files.readAllBytes(file.toPath()), rs.getBytes(3));
      assertFalse(rs.next());
    }
    assertCleared();
  }

  @Test
  public void insertFailsWithoutAPictureOrWithAWrongPassword() throws Exception {
    String name = "画像" + System.nanoTime();
    fill(name, PASS);
    // No picture has been picked yet, so the insert must fail and write no row.
    assertTrue(click(frame.insertButton).startsWith("失敗"));
    try (Connection db = connect();
        PreparedStatement ps = db.prepareStatement("select count(*) from pict_table where name = ?")) {
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      rs.next();
      assertEquals(0, rs.getInt(1));
    }
    assertEquals(name, frame.nameTextField.getText());
    pick(picture());
    // With a picture present, a changed password must still make the insert fail.
    fill(name, PASS + "wrong");
    assertTrue(click(frame.insertButton).startsWith("失敗"));
  }

  @Test
  public void cancelClearsTheForm() throws Exception {
    fill("name", PASS);
    pick(picture());
    SwingUtilities.invokeAndWait(frame.cancelButton::doClick);
    assertCleared();
  }

  /**
   * Both a successful insert and a cancel must leave the form in this state.
   */
  void assertCleared() {
    assertEquals("", frame.nameTextField.getText());
    assertEquals("", frame.memoTextField.getText());
    assertNull(frame.pict);
    assertNull(frame.pictLabel.getIcon());
  }

  void fill(String name, String pass) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      frame.serverTextField.setText(SERVER);
      frame.userTextField.setText(USER);
      frame.passField.setText(pass);
      frame.nameTextField.setText(name);
      // The memo is fixed, and the insert test reads it back.
      frame.memoTextField.setText("メモ");
    });
  }

  static Connection connect() throws Exception {
    return DriverManager.getConnection(
        "jdbc:mysql://" + SERVER + "/TEST_JDBC?useUnicode=true&characterEncoding=EUC_JP", USER, PASS);
  }

  static File picture() throws Exception {
    // Writes a blank 3 by 2 PNG to a temp file removed when the JVM exits.
    File file = File.createTempFile("pict", ".png");
    file.deleteOnExit();
    ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file);
    return file;
  }

  // Presses 画像選択 and, as a user would, types the file's path into the dialog and presses Enter,
  // or presses Escape when file is null.
  void pick(File file) throws Exception {
    whileShowing(frame.pictButton, () -> {
      await(() -> {
        for (Window window : Window.getWindows()) {
          // Waits until its file name field has focus so typed keys reach it.
          if (window instanceof FileDialog && window.getFocusOwner() instanceof TextField) {
            return window;
          }
        }
        return null;
      });
      Robot robot = new Robot();
      robot.setAutoDelay(10);
      // Keys go out 10 ms apart; a cancel types no path, only Escape.
      for (char c : (file == null ? "" : file.getPath()).toCharArray()) {
        type(robot, KeyEvent.getExtendedKeyCodeForChar(c));
      }
      type(robot, file == null ? KeyEvent.VK_ESCAPE : KeyEvent.VK_ENTER);
      return null;
    });
  }

  static void type(Robot robot, int key) {
    robot.keyPress(key);
    robot.keyRelease(key);
  }

  // Presses the button and closes the message dialog that it shows, as a click on OK would;
  // returns the dialog's message.
  static String click(JButton button) throws Exception {
    return whileShowing(button, () -> {
      JOptionPane pane = await(() -> {
        for (Window window : Window.getWindows()) {
          if (window instanceof JDialog && window.isShowing()
              && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
            return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
          }
        }
        return null;
      });
      // Setting the value on the event thread closes the dialog, which lets doClick in
      // whileShowing return.
      SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
      return (String) pane.getMessage();
    });
  }

  // Clicks the button on the event thread while another thread answers the modal dialog it opens.
  static <T> T whileShowing(JButton button, Callable<T> answer) throws Exception {
    FutureTask<T> task = new FutureTask<>(answer);
    // The answering thread starts first because a modal dialog blocks doClick on the event thread
    // until the dialog closes.
    new Thread(task).start();
    SwingUtilities.invokeAndWait(button::doClick);
    return task.get();
  }

  static <T> T await(Callable<T> find) throws Exception {
    // At most 200 tries 50 ms apart, about 10 seconds.
    for (int i = 0; i < 200; i++) {
      T found = find.call();
      if (found != null) {
        return found;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog was shown");
  }
}
