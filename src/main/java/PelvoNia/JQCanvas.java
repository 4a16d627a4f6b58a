package PelvoNia;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

// Shows the picture as it is drawn. Only the thread of the newest drawing may draw on it.

class JQCanvas extends Canvas
{
	ColorProducer colors_;
	BufferedImage image_ = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	Thread drawThread_ = null;

	JQCanvas (ColorProducer colors)
	{
		colors_ = colors;
	}

	Color getColorAt (int index)
	{
		return colors_.getColor(index);
	}

	/**
	 * Starts the producer in a thread of its own, once the drawing before it has stopped. The
	 * picture keeps the old image when the size is the same.
	 */
	Thread draw (Q1ImageProducer producer)
	{
		Thread old;
		Thread current = new Thread(producer);
		synchronized (this)
		{
			old = drawThread_;
			drawThread_ = current;
			if (image_.getWidth() != producer.width || image_.getHeight() != producer.height)
				image_ = new BufferedImage(producer.width, producer.height, BufferedImage.TYPE_INT_RGB);
		}
		try {
			if (old != null)
				old.join();
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		current.start();
		return current;
	}

	/**
	 * Draws x1..x2 of row y, unless a newer drawing has replaced the calling one: then false.
	 */
	synchronized boolean keepCurrentDrawLine (int x1, int x2, int y, Color color)
	{
		if (Thread.currentThread() != drawThread_)
			return false;
		for (int x = x1; x <= x2; x++)
			image_.setRGB(x, y, color.getRGB());
		repaint(100);
		return true;
	}

	public void update (Graphics g)
	{
		paint(g);
	}

	public void paint (Graphics g)
	{
		g.drawImage(image_, 0, 0, null);
	}

	public Dimension getPreferredSize ()
	{
		return new Dimension(image_.getWidth(), image_.getHeight());
	}
}
