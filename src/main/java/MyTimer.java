/*
 * A countdown timer window. Three combo boxes pick hours, minutes and seconds, and their item
 * listeners keep each part in milliseconds in lth, ltm and lts. Start sums these into lt, switches
 * the card layout to the remaining-time card and starts a ReverseTimer thread. That thread polls
 * the clock and pushes the remaining time to the labels on the event thread. When time is up it
 * beeps, shows the end message in the shared modal DialogBox, restores the selections and flips
 * back to the input card.
 */
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

// クラス定義
public class MyTimer extends JFrame {

  // フィールド
  int          lt,lth,ltm,lts;
  JLabel       label1 = new JLabel();
  JLabel       label2 = new JLabel();
  JLabel       label3 = new JLabel();
  JButton      bt     = new JButton("Start");
  JComboBox    cb     = new JComboBox();
  JComboBox    cbh    = new JComboBox();
  JComboBox    cbs    = new JComboBox();

  ReverseTimer rt;

  DialogBox dialog = new DialogBox();

  /**
   * Holds two cards, the input form and the countdown display; with only two cards each cl.next
   * call toggles between them.
   */
  CardLayout cl = new  CardLayout();
  JPanel p1     = new JPanel();

  String message = new String("おわったぞこのやろう");
  TextField box = new TextField(message,15);

  //コンストラクタ
  MyTimer(){
    Init();     // データの初期化
    setUI();    // UIの設定
    setAction();// 動作の設定

    // Listeners are registered by now, so selecting index 1 fires TimeSelectH and a new window
    // starts at 1 hour (lth = 3,600,000 ms); index 0 is already selected in the other two boxes,
    // so ltm and lts keep their default 0.
    cbh.setSelectedIndex(1);
    cb.setSelectedIndex(0);
    cbs.setSelectedIndex(0);
  }

  // cbに値をセットするメソッド
  public void Init(){
    // Each item's index equals its value, which lets the thread restore the boxes by index from
    // the stored milliseconds.
    for(int i=0;i<=23;i++){
      cbh.addItem(i);
    }

    for(int i=0;i<=59;i++){
      cb.addItem(i);
    }

    for(int i=0;i<=59;i++){
      cbs.addItem(i);
    }


  }

  // ボタンパネルを生成するメソッド
  //ここでコンポーネントの生成を行う
  public void setUI(){
    
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    setTitle("SimpleTimer2");

    // パネルの生成
    JPanel panel  = new JPanel();
    JPanel panel1  = new JPanel();
    JPanel panel2  = new JPanel();
    JPanel panel3  = new JPanel();


    p1.setLayout(cl);
    add(p1);
    p1.add(panel1,"first");
    // グリッドレイアウトをpanel1に設定
    panel1.setLayout(new GridLayout(2,1));
    // コンポーネントをパネルに追加
    panel1.add(panel);
    panel.add(cbh);
    panel.add(new JLabel("時間"));
    panel.add(cb);
    panel.add(new JLabel("分"));
    panel.add(cbs);
    panel.add(new JLabel("秒"));
    
    panel1.add(panel3);
    panel3.add(new JLabel("終了時メッセージ"));
    panel3.add(box);
    panel3.add(bt);

    p1.add(panel2,"second");

    panel2.add(new JLabel("残り"));
    panel2.add(label3);
    panel2.add(new JLabel("時間"));
    panel2.add(label1);
    panel2.add(new JLabel("分"));
    panel2.add(label2);
    panel2.add(new JLabel("秒"));

    // フレームをコンポーネントにフィットさせる
    pack();
  }

  // 動作設定のメソッド
  public void setAction(){
    // コンボボックスにアイテムリスナーを登録
    cb.addItemListener(new TimeSelect());
    cbh.addItemListener(new TimeSelectH());
    cbs.addItemListener(new TimeSelectS());
    // ボタンにアクションリスナーを登録
    bt.addActionListener(new ButtonAction());
  }

  // メインメソッド
  public static void main( String [] args ){

    new MyTimer().setVisible(true);

  }

  // スタートボタンの動作用の内部クラス
  public class ButtonAction implements ActionListener{

    @Override
    public void actionPerformed(ActionEvent e){

      // Stays disabled until the thread re-enables it, so a second countdown cannot be started
      // from this button meanwhile.
      bt.setEnabled(false);

      // Example: 1 h 2 min 5 s gives 3,600,000, 120,000 and 5,000 ms, shown as 1, 2 and 5 until
      // the thread's first update.
      label3.setText(new Integer(lth/1000/3600).toString());
      label1.setText(new Integer(ltm/1000/60%60).toString());
      label2.setText(new Integer(lts/1000%60).toString());

      // Read now, so the end dialog shows the text as it was when Start was pressed.
      message = box.getText();

      lt = lth + ltm + lts;

      cl.next(p1);
      
      rt =new ReverseTimer();
      rt.start();

    }

  }

  // カウントダウンするクラスの内部クラス
  public class ReverseTimer extends Thread{

    /**
     * Start time is taken when ButtonAction creates this object, just before start().
     */
    long st = new Date().getTime();
    long pt = 0;
    Long min,sec,hou;

    // スレッドを動作させるためのメソッド
    @Override
    public void run(){

      // 項目で選択された値までカウントするループ
      while(lt > pt){

        // 測定開始時からの経過時間を計算
        pt = new Date().getTime() - st;
        // With lt = 3,725,000 and pt = 1,500, the remaining 3,723,500 ms shows as 1 h, 2 min, 3 s;
        // on the last pass lt - pt may be a few ms negative, which integer division still shows as
        // 0.
        hou =new Long((lt - pt)/1000/3600);
        min =new Long((lt - pt)/1000/60%60);
        sec = new Long((lt - pt)/1000%60);
        // 残り時間を表示
        onEventThread(() -> {
          label3.setText(hou.toString());
          label1.setText(min.toString());
          label2.setText(sec.toString());
        });

        try{
          // Polls about every 10 ms; an interrupt shows an error dialog, but the loop keeps
          // counting.
          sleep(10);
        }catch (InterruptedException e){
          onEventThread(() -> {
            dialog.setTitle("エラー");
            dialog.setMessage("計測中にエラーが発生しました。");
          });
        }
      }
      Toolkit.getDefaultToolkit().beep();

      onEventThread(() -> {
        dialog.setTitle("Time Out");    //ダイアログのタイトル設定
        // The dialog is modal, so setMessage returns only when OK is pressed, before the form is
        // reset.
        dialog.setMessage(message);

        // Reselecting the stored values makes the form show the same duration for the next Start;
        // lth, ltm and lts stay as they were.
        cbh.setSelectedIndex(lth/1000/3600);
        cb.setSelectedIndex(ltm/1000/60);
        cbs.setSelectedIndex(lts/1000%60);

        cl.next(p1);

        bt.setEnabled(true);
      });
    }

    // Swing components may only be changed on the event thread: runs r there and waits until it
    // is done, so a modal dialog still holds this thread until OK is pressed.
    void onEventThread(Runnable r){
      try{
        SwingUtilities.invokeAndWait(r);
      }catch (InterruptedException e){
        interrupt(); // kept, so that the next sleep reports it
      }catch (InvocationTargetException e){
        // Rethrows the runnable's failure unchecked, which ends this thread.
        throw new RuntimeException(e.getCause());
      }
    }
  }

  // 項目を選択した時の動作の為の内部クラス
  public class TimeSelect implements ItemListener{
    // 項目を選択した時のメソッド
    @Override
    public void itemStateChanged(ItemEvent e){
      // Stores the minute choice in milliseconds, for example 2 gives 120,000.
      ltm = new Integer(e.getItem().toString()).intValue()*60*1000;
    }


  }
  public class TimeSelectH implements ItemListener{
    // 項目を選択した時のメソッド
    @Override
    public void itemStateChanged(ItemEvent e){
      lth = new Integer(e.getItem().toString()).intValue()*3600*1000;
    }
  }

  public class TimeSelectS implements ItemListener{
    // 項目を選択した時のメソッド
    @Override
    public void itemStateChanged(ItemEvent e){
      lts = new Integer(e.getItem().toString()).intValue()*1000;
    }

  }

}
