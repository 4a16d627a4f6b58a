/*
 * Shows a one-field window for the shared colour map's cycle count. shareValue parses the field,
 * sets the given ColorProducer's cycles and, when redraw is true, has JQCentral draw the picture
 * again in the new colours.
 */
package PelvoNia;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A small window that edits the colour cycles of the picture's ColorProducer. Enter in the field
 * takes the value and redraws the picture.
 */
class ColorEditor extends Frame {
    JQCentral central_;
    WatchedTextField cyclesField_ = new WatchedTextField(8);

    ColorEditor(JQCentral central, ColorProducer producer) {
        super("Colors");
        central_ = central;
        setLayout(new FlowLayout());
        add(new Label("Color cycles"));
        cyclesField_.setText(Double.toString(producer.getCycles()));
        cyclesField_.setWatcherAndParent(producer, this);
        add(cyclesField_);
        addWindowListener(new CloseLNR());
        pack();
    }

    void shareValue(ColorProducer watcher, boolean redraw) {
        double cycles;
        try {
            // Surrounding spaces are trimmed. Any other text that is not a double, such as an
            // empty field, is reported, and the producer keeps its colours.
            cycles = Double.parseDouble(cyclesField_.getText().trim());
        } catch (NumberFormatException e) {
            central_.message("Bad value: color cycles", true);
            return;
        }
        watcher.setCycles(cycles);
        if (redraw) {
            central_.redraw();
        }
    }

    class CloseLNR extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            // Closing disposes only this editor; the cycles last set stay in the producer.
            dispose();
        }
    }
}
