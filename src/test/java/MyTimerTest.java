/*
 * Tests the timer window end to end by driving it on the Swing event thread. Each test opens a
 * visible MyTimer, picks a time in the three combo boxes, presses Start, and then watches the
 * labels and the dialog. Listeners record every label text before any click, so the first value
 * Start sets is kept even though the countdown thread overwrites it almost at once. All reads and
 * actions go through onEdt, and waitFor polls a condition until it holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives the real window, as main creates it, on the Swing event thread.
public class MyTimerTest {

  MyTimer t;
  List<String> hours, minutes, seconds;
  // Properties of the labels, the dialog and the Start button changed outside the event thread.
  List<String> offEventThread = Collections.synchronizedList(new ArrayList<>());

  @Before
  public void open() throws Exception {
    // The window is built and shown on the event thread, and the listeners below are attached
    // before any test action, so no text change made by Start is missed.
    t = onEdt(() -> { MyTimer timer = new MyTimer(); timer.setVisible(true); return timer; });
    hours = texts(t.label3);
    minutes = texts(t.label1);
    seconds = texts(t.label2);
    for (Component c : List.of(t.label3, t.label1, t.label2, t.dialog, t.bt)) {
      c.addPropertyChangeListener(e -> {
        // Only the property name is recorded, and only when the change comes from another thread;
        // the tests expect this list to stay empty.
        if (!SwingUtilities.isEventDispatchThread()) offEventThread.add(e.getPropertyName());
      });
    }
  }

  @After
  public void close() throws Exception {
    onEdt(() -> { t.dialog.dispose(); t.dispose(); return null; });
  }

  static <T> T onEdt(Callable<T> c) throws Exception {
    FutureTask<T> task = new FutureTask<>(c);
    // invokeAndWait blocks until the task has run, so this must not be called from the event
    // thread itself; get then returns the result or rethrows the failure wrapped in an
    // ExecutionException.
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }

  static void waitFor(Callable<Boolean> condition) throws Exception {
    // Checks the condition on the event thread every 20 ms and gives up after 30000 ms.
    for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      if (onEdt(condition)) return;
    }
    fail("condition not met in 30 s");
  }

  // Every text a label is given, in order: the countdown thread overwrites the labels within
  // milliseconds of Start.
  static List<String> texts(JLabel label) {
    List<String> texts = Collections.synchronizedList(new ArrayList<>());
    // The list is synchronized because the listener may fire on whichever thread sets the text.
    label.addPropertyChangeListener("text", e -> texts.add((String) e.getNewValue()));
    return texts;
  }

  void choose(int hours, int minutes, int seconds) throws Exception {
    onEdt(() -> {
      t.cbh.setSelectedIndex(hours);
      t.cb.setSelectedIndex(minutes);
      t.cbs.setSelectedIndex(seconds);
      return null;
    });
  }

  // Hours, minutes and seconds as Start first shows them, before the countdown thread takes over.
  List<String> shownAtStart() {
    // Index 0 is the first text each label received after open; a label that was never set makes
    // this throw.
    return List.of(hours.get(0), minutes.get(0), seconds.get(0));
  }

  void pressStart() throws Exception {
    onEdt(() -> { t.bt.doClick(); return null; });
  }

  @Test
  public void countdownEndsInTimeOutDialogAndReturnsToSettings() throws Exception {
    choose(0, 0, 2);
    onEdt(() -> { t.box.setText("done"); return null; });
    pressStart();
    assertFalse(onEdt(t.bt::isEnabled));
    assertEquals(List.of("0", "0", "2"), shownAtStart());

    waitFor(t.dialog::isVisible);
    assertEquals("Time Out", onEdt(t.dialog::getTitle));
    assertEquals("done", onEdt(t.dialog.message::getText));

    onEdt(() -> { t.dialog.button.doClick(); return null; });
    waitFor(t.bt::isEnabled);
    assertFalse(onEdt(t.dialog::isVisible));
    assertTrue(onEdt(t.p1.getComponent(0)::isVisible));
    assertEquals(List.of(0, 0, 2),
        onEdt(() -> List.of(t.cbh.getSelectedIndex(), t.cb.getSelectedIndex(), t.cbs.getSelectedIndex())));
    assertEquals(List.of(), offEventThread);
  }

  @Test
  public void interruptedCountdownShowsErrorAndGoesOn() throws Exception {
    pressStart();
    assertEquals(List.of("1", "0", "0"), shownAtStart());

    // The countdown thread is interrupted from the test thread; afterwards it must still be alive
    // and Start must stay disabled.
    t.rt.interrupt();
    waitFor(t.dialog::isVisible);
    assertEquals("エラー", onEdt(t.dialog::getTitle));
    assertEquals("計測中にエラーが発生しました。", onEdt(t.dialog.message::getText));

    onEdt(() -> { t.dialog.button.doClick(); return null; });
    waitFor(() -> !t.dialog.isVisible());
    assertTrue(t.rt.isAlive());
    assertFalse(onEdt(t.bt::isEnabled));
    assertEquals(List.of(), offEventThread);
  }

  @Test
  public void countdownSplitsChosenTimeIntoHoursMinutesSeconds() throws Exception {
    choose(2, 5, 4);
    pressStart();
    assertEquals(List.of("2", "5", "4"), shownAtStart());
    // Within the first second the countdown thread shows 2 h 5 min 3 s remaining.
    waitFor(() -> t.label2.getText().equals("3"));
    // Choosing indices 2, 5 and 4 gives 2 h 5 min 4 s, so one second of countdown leaves hours and
    // minutes unchanged.
    assertEquals(List.of("2", "5"), onEdt(() -> List.of(t.label3.getText(), t.label1.getText())));
  }
}
