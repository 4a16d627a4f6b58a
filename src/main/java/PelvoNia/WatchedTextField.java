/*
 * Text field that, when its action fires, asks its ColorEditor to share the value through the
 * given ColorProducer. setWatcherAndParent must be called first, since parent is used with no null
 * check.
 */
package PelvoNia;

import java.awt.Dimension;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WatchedTextField
    extends TextField
    implements ActionListener {
    ColorProducer watcher = null;
    ColorEditor parent;

    WatchedTextField(int n) {
        super();
        addActionListener(this);
    }

    void setWatcherAndParent(ColorProducer watcher,ColorEditor parent) {
        this.watcher = watcher;
        this.parent  = parent;
    }

    public void actionPerformed(ActionEvent e) {
            // A missing watcher is only reported, and shareValue is still called with null.
            if (watcher == null) {
                System.out.println("WatchedTextField lacks a watcher.");
            }
            parent.shareValue(watcher,true);
    }

    public Dimension getMinimumSize() {
        return new Dimension(40,15);
    }

    public Dimension getPreferredSize() {
        return new Dimension(40,15);
    }
}
