/*
 * Wraps choosing and opening files and URLs for the application. Dialogs are parented on frame_,
 * which setClient can replace; failures are reported through the messenger and signalled by a null
 * return instead of an exception.
 */
package PelvoNia;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

// provides I/O wrappers tied to the popup dialog and the messenger scheme

class JQIO
{
	Messenger messenger_;
	Frame frame_;

	public JQIO (Messenger messenger, Frame frame)
	{
		messenger_ = messenger;
		frame_ = frame;
	}

	public void setClient (Frame frame)
	{
		frame_ = frame;
	}

	/**
	 * Shows a modal load or save dialog and joins directory and file, adding '/' only when
	 * missing: "/tmp" and "a.arg" give "/tmp/a.arg". Returns null when no directory is chosen.
	 */
	public String pathFromDialog (boolean input)
	{
		FileDialog dialog;
		if (input)
			dialog = new FileDialog(frame_, null, FileDialog.LOAD);
		else
			dialog = new FileDialog(frame_, null, FileDialog.SAVE);

		try {
			dialog.show();
		}
		catch (Throwable t) {
			return null;
		}

		String dir = dialog.getDirectory();
		if (dir == null)
			return null;
		boolean hasSlash = (dir.charAt(dir.length()-1) == '/');
		return (dir
				+ (hasSlash ? "" : "/")
				+ dialog.getFile());
	}

	public String urlStringFromDialog ()
	{
		UrlDialog dialog = new UrlDialog("Enter URL", frame_);
		try {
			dialog.show();
		}
		catch (Throwable t) {
			return null;
		}
		return (dialog.getText());
	}

	/**
	 * Same as the no-argument form but presets the dialog's text to label.
	 */
	public String urlStringFromDialog (String label)
	{
		UrlDialog dialog = new UrlDialog("Enter URL", frame_);
		dialog.setText(label);
		try {
			dialog.show();
		}
		catch (Throwable t) {
			return null;
		}
		return (dialog.getText());
	}

	/**
	 * For files, testOnly only checks existence and returns null either way, so only the messages
	 * tell success from failure; URLs are opened regardless of testOnly.
	 */
	public InputStream toInputStream (String target, boolean isUrl, boolean testOnly)
	{
		InputStream in = null;
		try {
			if (isUrl)
				in = (new URL(target)).openStream();
			else
			{
				File check = new File(target);
				if (!check.exists())
					throw new IOException("File DOES NOT EXIST - no read done.");
				if (!testOnly)
					in = (new FileInputStream(target));
			}
		}
		catch (MalformedURLException e) {
			messenger_.message("Malformed URL - try again.", false);
		}
		catch (Throwable t) {
			messenger_.message(t.getMessage() == null ? t.toString() : t.getMessage(), false);
		}
		return in;
	}

	public OutputStream toOutputStream (String target, boolean isUrl, boolean testOnly)
	{
		OutputStream out = null;
		try {
			if (isUrl)
			{
				URLConnection urlConn = (new URL(target)).openConnection();
				urlConn.setDoOutput(true);
				out = urlConn.getOutputStream();
			}
			else
			{
				File check = new File(target);
				// Renames an existing file to the first free target.~N~, N counting from 1: with
				// foo.~1~ and foo.~2~ present it becomes foo.~3~. If foo.~1~ through foo.~1001~
				// all exist the write is refused. This happens even when testOnly is set.
				if (check.exists()) // about to overwrite backup it
				{
					// find the first unused backup name
					int version = 1;
					File backup;
					while ((backup = new File(target + ".~" + version + "~")).exists())
					{
						if (version++ > 1000)
							throw new IOException("Excessive backup versions exist - no write done.");
					}
					check.renameTo(backup);
					check = new File(target);
					// The file still being there means the rename failed, so nothing is
					// overwritten.
					if (check.exists())
						throw new IOException("Already Exists or invalid - no write done.");
				}
				if (!testOnly)
					out = (new FileOutputStream(target));
			}
		}
		catch (Throwable t) {
			messenger_.message("JQIO.toOutputStream " + (t.getMessage()
					== null ? t.toString() : t.getMessage()), false);
		}
		return out;
	}

	/**
	 * Returns a stream that already holds the file's old bytes, so writes append. The old file is
	 * renamed to target.~temp~ and copied back byte by byte; the temp copy stays until the next
	 * call deletes it. On failure out is closed and null returned; in is closed in every case.
	 */
	public OutputStream toAppendStream (String target)
	{
		FileInputStream in = null; // leave the output one wide open as the return value
		OutputStream out = null;
		try {
			String temp = (target + ".~temp~");
			File check = new File(temp);
			if (check.exists()) // delete any old temp file
				check.delete();
			check = new File(target);
			if (check.exists())
			{
				check.renameTo(new File(temp));

				in = (new FileInputStream(new File(temp))); // get ye a freshly renamed old file
				out = (new FileOutputStream(new File(target)));
				for (int bite = in.read(); bite != -1; bite = in.read())
					out.write(bite & 0xff);
			}
			else
				out = (new FileOutputStream(new File(target))); // a new file
		}
		catch (Throwable t) {
			messenger_.message("JQIO.toAppendStream " + (t.getMessage()
					== null ? t.toString() : t.getMessage()), false);
			try {
				if (out != null)
					out.close();
			}
			catch (Throwable t2) {}
			out = null;
		}
		finally {
			try {
				if (in != null)
					in.close();
			}
			catch (Throwable t) {
				messenger_.message("JQIO.toAppendStream " + (t.getMessage()
						== null ? t.toString() : t.getMessage()), false);
			}
		}
		return out;
	}
}
