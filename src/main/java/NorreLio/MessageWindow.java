/*
 * Shows text in a dialog. Subclasses swap or add buttons in pButtons and reuse setMessage, while
 * init lays the text out, centres the dialog and shows it. Every button that routes to
 * actionPerformed here hides the dialog, as closing the window does.
 */
package NorreLio;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import Utility.graphics.PanelWithInsets;
import Utility.graphics.WindowManager;

/**
 * Shows a message, one line per "\n", with an OK button that closes it.
 */
public class MessageWindow extends Dialog implements ActionListener {
  private Panel pLines = new PanelWithInsets(10,15,5,15);
  protected Panel pButtons = new Panel(new FlowLayout(FlowLayout.CENTER,10,10));
  private Button bOK = new Button("OK");

  public MessageWindow(Frame frame,String title,boolean modal){
    super(frame,title,modal);
    setLayout(new BorderLayout());
    add(pLines,BorderLayout.CENTER);
    pButtons.add(bOK);
    add(pButtons,BorderLayout.SOUTH);
    bOK.addActionListener(this);
    addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
        setVisible(false);
      }
    });
  }

  //Lays the lines out and fits the window to them
  protected void setMessage(String message){
    // "a\nb" gives two labels, one per row of a two-row grid.
    String[] lines = message.split("\n");
    pLines.removeAll();
    pLines.setLayout(new GridLayout(lines.length,1));
    for(int i=0;i<lines.length;i++) pLines.add(new Label(lines[i]));
    // Packing after the labels are replaced sizes the dialog to the new text before init centres
    // it, because centring uses the current size.
    pack();
  }

  public void init(String message){
    setMessage(message);
    WindowManager.centerWindowOnScreen(this);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e){
    setVisible(false);
  }
}
