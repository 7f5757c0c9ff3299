/*
 * Two scrollbars feed one WindowLevelEventTarget. Every adjustment refreshes the labels and sends
 * the live values to ProcessWindowLevelEvent, and once the change ends it calls
 * FlushWindowLevelEvent as well. init must come first to set the ranges. setWindowAndLevel moves
 * the bars without firing events, because AWT doesn't notify AdjustmentListeners when setValue is
 * called from code.
 */
package WindowLevel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * A Window and a Level scrollbar, each with its value beside it.
 */
public class WindowLevelScrollbars extends WindowLevelComponent implements AdjustmentListener {
  private WindowLevelEventTarget target;
  private Scrollbar window = new Scrollbar(Scrollbar.HORIZONTAL);
  private Scrollbar level = new Scrollbar(Scrollbar.HORIZONTAL);
  private Label windowValue = new Label("        ");
  private Label levelValue = new Label("        ");

  //Names, scrollbars and values each in a column of two rows
  public WindowLevelScrollbars(WindowLevelEventTarget target){
    this.target = target;
    setLayout(new BorderLayout(5,0));
    add(column(new Label("Window"),new Label("Level")),BorderLayout.WEST);
    add(column(window,level),BorderLayout.CENTER);
    add(column(windowValue,levelValue),BorderLayout.EAST);
    window.addAdjustmentListener(this);
    level.addAdjustmentListener(this);
  }

  private Panel column(Component top,Component bottom){
    Panel p = new Panel(new GridLayout(2,1,0,2));
    p.add(top);
    p.add(bottom);
    return p;
  }

  //The window runs from 1 to the full range, the level over the values
  public void init(int min,int max,int window,int level){
    // With a visible amount of 1, a value runs up to maximum-1. So min 0 and max 4095 give a
    // window of 1..4095 and a level of 0..4095, and out-of-range values are clamped by AWT.
    this.window.setValues(window,1,1,Math.max(max-min,1)+1);
    this.level.setValues(level,1,min,max+1);
    showValues(window,level);
  }

  public void setWindowAndLevel(int window,int level){
    this.window.setValue(window);
    this.level.setValue(level);
    showValues(window,level);
  }

  private void showValues(int window,int level){
    windowValue.setText(String.valueOf(window));
    levelValue.setText(String.valueOf(level));
  }

  public void adjustmentValueChanged(AdjustmentEvent e){
    showValues(window.getValue(),level.getValue());
    target.ProcessWindowLevelEvent(window.getValue(),level.getValue());
    // An arrow click or a finished drag isn't adjusting, so it sends both calls.
    if(!e.getValueIsAdjusting())
      target.FlushWindowLevelEvent(window.getValue(),level.getValue());
  }
}
