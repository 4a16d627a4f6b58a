/*
 * Modal dialog with one text field and OK and CANCEL buttons. Both buttons hide the dialog, and
 * CANCEL clears the field first. getText polls until the dialog is hidden and then returns the
 * field, so an empty string means cancelled or nothing typed.
 */
package PelvoNia;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UrlDialog extends Dialog {
    TextField textField_;
    public UrlDialog(String label, Frame parent) {
        super(parent, label, true);
        this.setLayout(new GridLayout(2, 1, 4, 10));
        textField_ = new TextField(40);
        this.add(textField_);
        Panel p = new Panel();
        this.add(p);
        // Two empty labels fill the first two of four cells so the buttons sit on the right.
        p.setLayout(new GridLayout(1, 4, 4, 4));
        p.add(new Label());
        p.add(new Label());
        Button okButton = new Button("OK");
        okButton.addActionListener(new OKLNR());
        p.add(okButton);
        Button cancelButton = new Button("CANCEL");
        cancelButton.addActionListener(new CancelLNR());
        p.add(cancelButton);
        this.setSize(400, 70);
    }

    public String getText() {
        // Blocks the caller, checking every 500 ms; it must run off the AWT event thread, because
        // the button handlers that end the loop run there.
        while (isVisible()) {
            try {
                Thread.sleep(500);
            } catch (Throwable t) {}
        }
        return textField_.getText();
    }

    public void setText(String newVal) {
        textField_.setText(newVal);
    }

    class OKLNR implements ActionListener {
        public void actionPerformed(ActionEvent aE) {
            setVisible(false);
        }
    }

    class CancelLNR implements ActionListener {
        public void actionPerformed(ActionEvent aE) {
            textField_.setText("");
            setVisible(false);
        }
    }
}
