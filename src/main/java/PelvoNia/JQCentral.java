/*
 * Builds the main frame from a canvas, a read-only message area and File and Colors menus, and
 * sends every menu command through MenuLNR. A picture arrives as a stream from JQIO, which
 * JQArgReader turns into a FractalSpec; its loop is then found by class name. spec_ and loop_ are
 * replaced together only when both steps succeed, so draw and redraw can rely on them. draw hands
 * the canvas a trap producer only when the loop accepts a trap GIF and one has been loaded. Save
 * and Log write spec_ back out through JQIO.
 */
package PelvoNia;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import PelvoNia.FractalLoops.JQLooper;

// The program's window: the picture, a message area, and menus to open, save and log pictures,
// load a trap GIF and edit the colours.

public class JQCentral implements Messenger
{
	Frame frame_;
	/**
	 * One ColorProducer serves the canvas, every colour editor and openRecord, so changing its
	 * cycles changes the colour every later pixel looks up.
	 */
	JQCanvas canvas_ = new JQCanvas(new ColorProducer(1.0));
	TextArea messages_ = new TextArea("", 6, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);
	JQIO io_;
	/**
	 * Stays null until the first record opens; redraw and save test for that first.
	 */
	FractalSpec spec_ = null;
	JQLooper loop_ = null;
	/**
	 * Stays null until a trap GIF loads; a failed load leaves any earlier trap in place.
	 */
	TrapFrame trap_ = null;
	/**
	 * Passed to the Open URL dialog and updated on each URL opened.
	 */
	String lastUrl_ = "";

	/**
	 * client serves the dialogs until the window's own Frame exists; the applet passes null.
	 */
	public JQCentral (Frame client)
	{
		io_ = new JQIO(this, client);
		frame_ = new Frame("Fractal picture");
		messages_.setEditable(false);
		frame_.add(canvas_, BorderLayout.CENTER);
		frame_.add(messages_, BorderLayout.SOUTH);
		MenuBar bar = new MenuBar();
		Menu file = new Menu("File");
		String[] items = { "Open...", "Open URL...", "Trap GIF URL...", "Save...", "Log..." };
		// Each item gets its own MenuLNR, and all of them dispatch on the item's label.
		for (int i = 0; i < items.length; i++)
			file.add(new MenuItem(items[i])).addActionListener(new MenuLNR());
		bar.add(file);
		Menu colors = new Menu("Colors");
		colors.add(new MenuItem("Colors...")).addActionListener(new MenuLNR());
		bar.add(colors);
		frame_.setMenuBar(bar);
		frame_.addWindowListener(new CloseLNR());
		// From here on JQIO's dialogs belong to the program's own window, not to the caller's
		// frame.
		io_.setClient(frame_);
		frame_.pack();
		frame_.setVisible(true);
	}

	public void message (String text, boolean alert)
	{
		// An empty text can still beep when alert is set; openRecord passes docString, which
		// defaults to empty.
		if (text.length() > 0)
			messages_.append(text + "\n");
		if (alert)
			Toolkit.getDefaultToolkit().beep();
	}

	// Either may be null.
	public void loadInitialImage (String url, String trapUrl)
	{
		// The trap loads first so the first drawing of the picture can already use it.
		if (trapUrl != null)
			loadTrap(trapUrl);
		if (url != null)
		{
			lastUrl_ = url;
			openRecord(io_.toInputStream(url, true, false));
		}
	}

	private boolean loadTrap (String url)
	{
		InputStream in = io_.toInputStream(url, true, false);
		if (in == null)
			return false;
		// The try closes the stream whether or not TrapFrame can read a GIF from it.
		try (InputStream gif = in) {
			trap_ = new TrapFrame(gif);
			return true;
		}
		catch (IOException e) {
			message("Trap GIF: " + e.getMessage(), true);
			return false;
		}
	}

	// Reads the first record of in and draws it. in is null when JQIO has already told why.
	private void openRecord (InputStream in)
	{
		if (in == null)
			return;
		FractalSpec spec;
		try (Reader reader = new InputStreamReader(in)) {
			// -1 asks for the first record in the stream; readArgFile gives null when no record
			// matches.
			spec = new JQArgReader().readArgFile(reader, -1, this);
		}
		catch (IOException e) {
			message(e.getMessage(), true);
			return;
		}
		if (spec == null)
			return;
		// The loop is looked up before spec_ changes, so an unknown id leaves the shown picture's
		// spec and loop in step.
		JQLooper loop = Q1ImageProducer.looperFor(spec.which);
		if (loop == null)
		{
			message("Unknown loop id: " + spec.which, true);
			return;
		}
		spec_ = spec;
		loop_ = loop;
		// The record's cycles recolour the shared map before any pixel is drawn.
		canvas_.colors_.setCycles(spec.color_cycles);
		message(loop.formulaString(), false);
		message(loop.docString(), false);
		draw(null);
	}

	// Draws the picture anew, or over im at its size when im is given.
	private void draw (Image im)
	{
		Q1ImageProducer producer;
		// A loop that wants a trap while none is loaded falls back to the plain producer.
		if (loop_.acceptsTrapGif() && trap_ != null)
			producer = (im == null) ? new TrapImageProducer(spec_, canvas_, trap_)
					: new TrapImageProducer(im, spec_, canvas_, trap_);
		else
			producer = (im == null) ? new Q1ImageProducer(spec_, canvas_)
					: new Q1ImageProducer(im, spec_, canvas_);
		// Warns only; the picture is still drawn by the plain producer.
		if (loop_.acceptsTrapGif() && !producer.trapImageProducerP())
			message("No trap GIF is loaded: load one for this loop.", true);
		// canvas_.draw waits for the earlier drawing thread to end. That thread stops at its next
		// pixel, because the canvas no longer names it as current.
		canvas_.draw(producer);
		// canvas_.draw has already resized the image, so pack lets the frame follow a new picture
		// size.
		frame_.pack();
	}

	// Draws the picture again in the canvas's present colours, which Save then keeps.
	void redraw ()
	{
		if (spec_ == null)
			return;
		// color_cycles is the field FractalSpec.write puts out as ccycles.
		spec_.color_cycles = canvas_.colors_.getCycles();
		// Passing the current image keeps the present pixel size, not spec_'s width and height.
		draw(canvas_.image_);
	}

	private void save (boolean log)
	{
		if (spec_ == null)
		{
			message("No picture to save.", true);
			return;
		}
		String path = io_.pathFromDialog(false);
		if (path == null)
			return;
		// Log appends a record to the file; Save goes through toOutputStream, which keeps the
		// earlier file as path.~1~.
		OutputStream out = log ? io_.toAppendStream(path) : io_.toOutputStream(path, false, false);
		if (out == null)
			return;
		// The try closes the stream even when write fails.
		try (OutputStream record = out) {
			// Seconds since 1970 set each logged record apart.
			spec_.write(record, (int) (System.currentTimeMillis() / 1000));
			message((log ? "Logged to " : "Saved to ") + path, false);
		}
		catch (IOException e) {
			message(e.getMessage(), true);
		}
	}

	class MenuLNR implements ActionListener
	{
		public void actionPerformed (ActionEvent event)
		{
			// No action command is set on the items, so this is the item's label and must match
			// the strings in items.
			String item = event.getActionCommand();
			if (item.equals("Open..."))
			{
				String path = io_.pathFromDialog(true);
				if (path != null)
					openRecord(io_.toInputStream(path, false, false));
			}
			else if (item.equals("Open URL..."))
			{
				String url = io_.urlStringFromDialog(lastUrl_);
				if (url != null && url.length() > 0)
				{
					lastUrl_ = url;
					openRecord(io_.toInputStream(url, true, false));
				}
			}
			else if (item.equals("Trap GIF URL..."))
			{
				String url = io_.urlStringFromDialog();
				// The short-circuit order loads the trap only for a non-empty URL and redraws only
				// when it loaded and a picture is open.
				if (url != null && url.length() > 0 && loadTrap(url) && spec_ != null)
					draw(null);
			}
			else if (item.equals("Save..."))
				save(false);
			else if (item.equals("Log..."))
				save(true);
			else if (item.equals("Colors..."))
				new ColorEditor(JQCentral.this, canvas_.colors_).setVisible(true);
		}
	}

	class CloseLNR extends WindowAdapter
	{
		public void windowClosing (WindowEvent event)
		{
			// Disposes only the main frame; any colour editors are separate frames.
			frame_.dispose();
		}
	}
}
