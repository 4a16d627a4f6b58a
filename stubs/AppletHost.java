// Stand-in for the web browser's applet plug-in, which is not to be had here. It does the host's
// part and no more: a Frame holds the applet, getParameter answers from name=value arguments, then
// init(), start() and show. Closing the Frame ends the program.
//
//   java -cp target/classes stubs/AppletHost.java url=file:///path/record.txt trap=file:///path/trap.gif

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import PelvoNia.JQButtonApplet;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub
{
	private final Map<String, String> params_ = new HashMap<>();
	private final JQButtonApplet applet_ = new JQButtonApplet();

	public static void main (String[] args)
	{
		AppletHost host = new AppletHost();
		for (String arg : args)
		{
			int eq = arg.indexOf('=');
			if (eq > 0)
				host.params_.put(arg.substring(0, eq), arg.substring(eq + 1));
		}
		Frame frame = new Frame("Applet");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing (WindowEvent event)
			{
				System.exit(0);
			}
		});
		host.applet_.setStub(host);
		host.applet_.init();
		frame.add(host.applet_);
		frame.setSize(300, 100);
		host.applet_.start();
		frame.setVisible(true);
	}

	public String getParameter (String name)
	{
		return params_.get(name);
	}

	public boolean isActive ()
	{
		return true;
	}

	public URL getDocumentBase ()
	{
		return null;
	}

	public URL getCodeBase ()
	{
		return null;
	}

	public AppletContext getAppletContext ()
	{
		return null;
	}

	public void appletResize (int width, int height)
	{
		applet_.setSize(width, height);
	}
}
