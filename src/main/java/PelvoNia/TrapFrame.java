package PelvoNia;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * A trap GIF laid on the picture: its middle at the centre, turned and sized. Rows of the image
 * run along the picture's b, as the rows of the picture do.
 */
public class TrapFrame {
    private final BufferedImage image_;
    private final IndexColorModel colors_;
    private double centerX_ = 0.0;
    private double centerY_ = 0.0;
    private double cos_ = 1.0;
    private double sin_ = 0.0;
    private double unitsPerPixel_ = 1.0;
    private int hitIndex_ = 0;

    public TrapFrame(InputStream in) throws IOException {
        image_ = ImageIO.read(in);
        if (image_ == null || !(image_.getColorModel() instanceof IndexColorModel))
            throw new IOException("The trap is not a GIF image.");
        colors_ = (IndexColorModel) image_.getColorModel();
    }

    public void setCenter(double x, double y) {
        centerX_ = x;
        centerY_ = y;
    }

    // Counter-clockwise as the picture is seen.
    public void setRotation(double degrees) {
        double angle = Math.toRadians(degrees);
        cos_ = Math.cos(angle);
        sin_ = Math.sin(angle);
    }

    // size is the image's width in picture units.
    public boolean setRange(double size) {
        if (size <= 0.0)
            return false;
        unitsPerPixel_ = size / image_.getWidth();
        return true;
    }

    public boolean hitP(double a, double b) {
        double dx = a - centerX_;
        double dy = b - centerY_;
        double x = (dx*cos_ - dy*sin_) / unitsPerPixel_ + image_.getWidth() / 2.0;
        double y = (dx*sin_ + dy*cos_) / unitsPerPixel_ + image_.getHeight() / 2.0;
        // Written so that a point gone to NaN misses.
        if (!(x >= 0.0 && x < image_.getWidth() && y >= 0.0 && y < image_.getHeight()))
            return false;
        int index = image_.getRaster().getSample((int) x, (int) y, 0);
        if (colors_.getAlpha(index) == 0)
            return false;
        hitIndex_ = index;
        return true;
    }

    public int hitColorMapIndex() {
        return hitIndex_;
    }

    public int width() {
        return image_.getWidth();
    }

    public int height() {
        return image_.getHeight();
    }
}
