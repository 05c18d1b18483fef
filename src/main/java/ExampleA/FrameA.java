/*
 * Builds a fixed-size Swing window that collects MySQL server settings, a name, a memo and an
 * image file, then inserts them with the image bytes as one row of pict_table. The north panel
 * holds the connection fields, the center panel holds the record fields and an image preview, and
 * the south panel holds the insert and cancel buttons. Choosing an image stores the File in pict
 * and shows it in the preview label. Inserting reads the widgets at that moment and streams pict
 * into the statement. On success it clears the form through resetForm, which cancel also calls.
 */
package ExampleA;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class FrameA extends JFrame {
  JPanel southPanel = new JPanel();
  JPanel centerPanel = new JPanel();
  BorderLayout contentLayout = new BorderLayout();
  JLabel memoLabel = new JLabel();
  JLabel nameLabel = new JLabel();
  JLabel inputTitleLabel = new JLabel();
  JTextField nameTextField = new JTextField();
  JTextField memoTextField = new JTextField();
  JButton cancelButton = new JButton();
  JButton insertButton = new JButton();
  JButton pictButton = new JButton();
  JPanel northPanel = new JPanel();
  JLabel passLabel = new JLabel();
  JTextField userTextField = new JTextField();
  JLabel userLabel = new JLabel();
  JLabel serverLabel = new JLabel();
  JPasswordField passField = new JPasswordField();
  JTextField serverTextField = new JTextField();
  JLabel serverTitleLabel = new JLabel();

  /**
   * Snapshots of the form fields, refreshed from the widgets at the start of each insert; pict is
   * set only by the image chooser and cleared by resetForm.
   */
  String server = "";
  String user = "";
  String pass = "";
  String name = "";
  String memo = "";
  File pict;
  JScrollPane pictScrollPanel = new JScrollPane();
  JPanel pictPanel = new JPanel();
  JLabel pictLabel = new JLabel();
  BorderLayout pictLayout = new BorderLayout();

  //Construct the frame
  public FrameA() {
    // Enabling window events lets processWindowEvent below receive WINDOW_CLOSING and end the
    // process.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      // Any exception during layout is printed and construction still completes, possibly with a
      // partly built frame.
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  //Component initialization
  private void jbInit() throws Exception  {
    this.getContentPane().setLayout(contentLayout);
    this.setResizable(false);
    this.setSize(new Dimension(400, 400));
    this.setTitle("挿入のテスト");
    centerPanel.setBorder(BorderFactory.createEtchedBorder());
    southPanel.setBorder(BorderFactory.createEtchedBorder());
    memoLabel.setText("　memo:");
    nameLabel.setText("　name:");
    inputTitleLabel.setFont(new Font("Dialog", Font.PLAIN, 16));
    inputTitleLabel.setText("入力条件");
    cancelButton.setText("取り消し");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    insertButton.setText(" 挿　入 ");
    insertButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        insertButton_actionPerformed(e);
      }
    });
    memoTextField.setPreferredSize(new Dimension(100, 21));
    nameTextField.setPreferredSize(new Dimension(100, 21));
    pictButton.setText("画像選択");
    pictButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        pictButton_actionPerformed(e);
      }
    });
    northPanel.setBorder(BorderFactory.createEtchedBorder());
    // Under BorderLayout.NORTH only the 70-pixel height is honoured; the width is stretched to the
    // frame's width.
    northPanel.setPreferredSize(new Dimension(622, 70));
    passLabel.setText("　パスワード");
    userLabel.setText("　user:");
    serverLabel.setText("　　サーバー:");
    serverTitleLabel.setFont(new Font("Dialog", Font.PLAIN, 16));
    serverTitleLabel.setText("サーバー設定　");
    serverTextField.setPreferredSize(new Dimension(180, 21));
    userTextField.setPreferredSize(new Dimension(100, 21));
    passField.setPreferredSize(new Dimension(100, 21));
    pictScrollPanel.setPreferredSize(new Dimension(370, 180));
    pictPanel.setLayout(pictLayout);
    pictPanel.setMaximumSize(new Dimension(5000, 5000));
    this.getContentPane().add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(inputTitleLabel, null);
    centerPanel.add(nameLabel, null);
    centerPanel.add(nameTextField, null);
    centerPanel.add(memoLabel, null);
    centerPanel.add(memoTextField, null);
    centerPanel.add(pictButton, null);
    centerPanel.add(pictScrollPanel, null);
    // The picture panel sits in the scroll pane's viewport, so images larger than 370 by 180 can
    // be scrolled.
    pictScrollPanel.getViewport().add(pictPanel, null);
    pictPanel.add(pictLabel, BorderLayout.CENTER);
    this.getContentPane().add(southPanel, BorderLayout.SOUTH);
    southPanel.add(insertButton, null);
    southPanel.add(cancelButton, null);
    this.getContentPane().add(northPanel,  BorderLayout.NORTH);
    northPanel.add(serverTitleLabel, null);
    northPanel.add(serverLabel, null);
    northPanel.add(serverTextField, null);
    northPanel.add(userLabel, null);
    northPanel.add(userTextField, null);
    northPanel.add(passLabel, null);
    northPanel.add(passField, null);
  }
  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      // System.exit runs after the superclass handling and ends the whole JVM, not just this
      // window.
      System.exit(0);
    }
  }
  void pictButton_actionPerformed(ActionEvent e) {    
    FileDialog fd = new FileDialog(this,"データの読込先を選択してください",FileDialog.LOAD);
    fd.show();
    // getFile returns null when the dialog is cancelled, which leaves any earlier choice and
    // preview untouched.
    if(fd.getFile() != null){
      pict = new File(fd.getDirectory(),fd.getFile());
      // The ImageIcon is only for display; the bytes inserted later are read again from pict.
      ImageIcon pictIcon = new ImageIcon(fd.getDirectory()+fd.getFile()); 
      pictLabel.setIcon(pictIcon);
    }
  }
  
  void insertButton_actionPerformed(ActionEvent e) {
    server = serverTextField.getText();
    user = userTextField.getText();
    // Only the password is trimmed; server, user, name and memo are used exactly as typed.
    pass = new String(passField.getPassword()).trim();
    
    name = nameTextField.getText();
    memo = memoTextField.getText();
    
    Connection db = null;
    FileInputStream fis = null;
    PreparedStatement ps = null;
    try{
      // Loads the MySQL driver class by name so DriverManager can find it; a
      // ClassNotFoundException lands in the catch and is shown in a dialog.
      Class.forName("org.gjt.mm.mysql.Driver");
      String url = "jdbc:mysql://" + server + "/TEST_JDBC?useUnicode=true&characterEncoding=EUC_JP";
      db = DriverManager.getConnection(url,user,pass);
      // If no image has been chosen, pict is null and this constructor throws, so nothing is
      // inserted and the failure dialog shows the exception.
      fis = new FileInputStream(pict);
      String sql_str = "insert into pict_table (name,memo,length,pict) values (?,?,?,?)";
      ps = db.prepareStatement(sql_str);
      ps.setString(1,name);
      ps.setString(2,memo);
      // The file length fills the length column and also sets the stream length: for a 2048-byte
      // file, column 3 holds 2048 and 2048 bytes are sent for column 4.
      long len = pict.length();
      ps.setLong(3,len);
      ps.setBinaryStream(4,fis,(int)len);
      ps.executeUpdate();
      // If any step above throws, the finally block below closes whatever was opened.
      ps.close();
      fis.close();
      db.close();
      JOptionPane.showMessageDialog(this,"登録完了いたしました");
      // The form is cleared only after a successful insert; on failure the entered values stay for
      // another try.
      this.resetForm();
    }catch(Exception ex){
      // Any failure, from loading the driver to running the update, is reported with the exception
      // text appended.
      JOptionPane.showMessageDialog(this,"失敗"+ex.toString());
    }finally{
      // Each close has its own try, so one failing close does not skip the others; the order is
      // statement, stream, then connection.
      try{ if(ps != null) ps.close(); }catch(Exception ex){}
      try{ if(fis != null) fis.close(); }catch(Exception ex){}
      try{ if(db != null) db.close(); }catch(Exception ex){}
    }
  }
  
  void cancelButton_actionPerformed(ActionEvent e) {
    this.resetForm();
  }
  
  /**
   * Clears only the record fields and the image; server, user and password stay filled for the
   * next insert.
   */
  void resetForm(){
    nameTextField.setText("");
    memoTextField.setText("");
    pict = null;
    pictLabel.setIcon(null);

  }
}
