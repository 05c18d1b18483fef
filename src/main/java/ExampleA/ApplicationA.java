/*
 * Starts the program by creating a FrameA and making it visible.
 */
package ExampleA;

public class ApplicationA {
  //Main method
  public static void main(String[] args) {
    new FrameA().setVisible(true);
  }
}
