package PelvoNia;

import java.awt.Color;

/**
 * The colour map of 256 indices: index 0 is black, and the hues go round color_cycles times over
 * the others.
 */
class ColorProducer {
    private final Color[] colors_ = new Color[256];
    private double cycles_;

    ColorProducer(double cycles) {
        setCycles(cycles);
    }

    void setCycles(double cycles) {
        cycles_ = cycles;
        colors_[0] = Color.black;
        for (int i = 1; i < colors_.length; i++) {
            float hue = (float) (i * cycles / colors_.length);
            colors_[i] = Color.getHSBColor(hue - (float) Math.floor(hue), 1.0f, 1.0f);
        }
    }

    double getCycles() {
        return cycles_;
    }

    Color getColor(int index) {
        return colors_[index];
    }
}
