/*
 * Shows a modal message box with one label and an OK button. setMessage sets the text, sizes and
 * centres the box, then shows it, and because the dialog is modal that call blocks until OK hides
 * it again.
 */
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

// ウィンドウを生成するクラス
public class DialogBox extends JDialog {

  JLabel    message = new JLabel();
  JButton   button  = new JButton("OK");
  JPanel    panel1  = new JPanel();
  JPanel    panel2  = new JPanel();

  public DialogBox(){

    // Modal, so setVisible(true) in setMessage returns only once the dialog is hidden; closing it
    // only hides it, so one instance is reused for every message.
    setModal(true);
    setDefaultCloseOperation(HIDE_ON_CLOSE);

    getContentPane().setLayout(new GridLayout( 2, 1 ));
    setResizable( false );                         // 大きさが変化しないようにする

    button.addActionListener( new buttonAction() ); // ボタンに動作を追加

    panel1.add(message);
    panel2.add(button);

    add(panel1);
    add(panel2);

  }

  // ダイアログ中のボタンを押したときにダイアログを見えなくするクラス
  public class buttonAction implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e){
      setVisible(false);
    }
  }

  // ダイアログに表示するメッセージをセットするメソッド
  public void setMessage(String str){
    message.setText(str);
   
    // Packed after the text is set, so the size fits each new message.
    pack(); // 開いたダイアログの大きさ調整
    setLocationRelativeTo(null); // ダイアログを画面の中央に表示

    setVisible(true); // ダイアログを表示
  }
}
