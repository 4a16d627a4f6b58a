package PelvoNia;

import java.applet.Applet;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Creates a display and button to start JavaQuat as an application.
// Usage in HTML file:
//
// 		<applet
//		code="PelvoNia/JQButtonApplet.class"
//		width=(whatever you want)
//		height=(ditto)>
// 		<param name=url value=(URL of some fractal picture you want to see)>
// 		</applet>

public class JQButtonApplet extends Applet
{
	int startCount = 0;
	Button startButton = null;

	public void init ()
	{
		setLayout(new GridLayout(1, 1, 0, 0));
		startButton = new Button("Start JavaQuat 2.0");
		add(startButton);
		startButton.addActionListener(new StartLNR());
	}

	class StartLNR implements ActionListener
	{
		public void actionPerformed (ActionEvent event)
		{
			// startCount is raised only here, so only the first click builds a JQCentral. Every
			// later click shows the wait label for five seconds and then sets the "2.0b" label.
			if ((startCount % 3) == 0) // kinda hokey
			{
				startCount++;
				JQCentral central = new JQCentral(null);
				// Both lower and upper case parameter names are accepted.
				String url = getParameter("url");
				if (url == null)
					url = getParameter("URL");
				if (url != null && url.indexOf("://") < 0)
					url = "http://" + url; // assume http when no scheme is given
				String trapUrl = getParameter("trap");
				if (trapUrl == null)
					trapUrl = getParameter("TRAP");
				if (trapUrl != null && trapUrl.indexOf("://") < 0)
					trapUrl = "http://" + trapUrl; // assume http when no scheme is given
				central.loadInitialImage(url, trapUrl); // trapUrl may be null
			}
			else
			{
				startButton.setLabel("Started, Please Wait");
				try {
					Thread.sleep(5000);
				}
				catch (Throwable t) {
					return;
				} finally {
					startButton.setLabel("Start JavaQuat 2.0b");
				}
			}
		}
	}
}
