/*
 * Main Control-Center window: a JTabbedPane whose tabs are CCComponent panels that are refreshed
 * and closed along with the frame. init must run first, since it creates the tabbed pane and
 * registers the tabs. refreshSession passes the chosen session to every registered component in
 * registration order and then updates the title. close closes each component before hiding and
 * disposing the window. The static setEnvironment applies the shared colors and font that the
 * panels in this package call on their own widgets.
 */
package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.log.Log;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.CCFrame;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class ControlCenterSwingFrame extends JFrame implements CCFrame
{
	protected JTabbedPane tabbedPane;
	protected Vector components = new Vector();
	
	public void init()
	{
		setTitle( (MDGSession) null);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		ControlCenterFrame.setEnvironment(this);
		
		tabbedPane = new JTabbedPane();
	  ControlCenterSwingFrame.setEnvironment(tabbedPane);

		getContentPane().add(tabbedPane, BorderLayout.CENTER);
	
		// SessionComponent is given this frame; the order of registration here is the order in
		// which refreshSession and close reach the components.
		registerComponent("Sessions",      new SessionComponent(this),  "Choose the MDGSession you are working on");
		registerComponent("System",        new SystemComponent(),       "Informations about your System");
		registerComponent("Logging",       new LoggingComponent(),      "Logging output");
		registerComponent("Logging Setup", new LogSetupComponent(),     "Change your Logging output");
		registerComponent("Config",        new ConfigComponent(),       "Shows MDG-Configuration");
		registerComponent("Statistics",    new StatisticsComponent(),   "Shows all statistics");
		
		/* here we try to use the push extension...                                       *
		 * the following objects are loaded by name, if available:                        *
		 * com.ixmevik.mdg.push.controlcenter.*                                       */
		
		CCComponent c = null;
		// try to show object-component
		try 
		{ c = (CCComponent) Class.forName("com.ixmevik.mdg.push.controlcenter.swing.PushObjectComponent").newInstance(); }
		catch (Exception E){ if (Log.isErrorEnabled()) {Log.error("Could not launch (swing) PushObjectComponent");}   }

		// If the push class is absent or fails to instantiate, c stays null and the plain
		// ObjectComponent takes the Objects tab instead.
		if (c == null)
		{ c = new ObjectComponent();}
		
		registerComponent("Objects", c, "Objects");

		c = null;
		// for push from this point
		try 
		{ c = (CCComponent) Class.forName ("com.ixmevik.mdg.push.controlcenter.swing.PushStateComponent").newInstance(); }
		catch (Exception E) { if (Log.isErrorEnabled()) {Log.error("Could not launch (swing) PushStateComponent"); } }

		// Unlike Objects, Session States has no fallback: this tab only appears when the push
		// class loads.
		if (c != null)
		{ registerComponent("Session States", c, "Session State"); }
		
    // THIS IS THE END of the part that does the push related stuff
		
		pack();
		// Overrides the size computed by pack, placing the window at 200,200 with 800 by 400
		// pixels.
		setBounds(200,200,800,400);
	}
	
	private void registerComponent(String title, CCComponent component, String tip)
	{
		components.addElement(component);
		// The cast throws ClassCastException for any CCComponent that is not also an AWT
		// Component.
		tabbedPane.addTab(title, null, (Component)component, tip);
	}

	public void refreshSession(MDGSession session)
	{
		for(int i = 0; i < components.size(); i++)
		{
			( (CCComponent) components.elementAt(i) ).refreshSession(session);
		}
		setTitle(session);
 	}

	public void launch()
	{
		setVisible(true);
	}
	
	public void close()
	{
		for(int i = 0; i < components.size(); i++)
		{
			( (CCComponent) components.elementAt(i) ).close();
		}
	   hide();
	   dispose();
	}
	
	private void setTitle(MDGSession session)
	{
		// A null session, as passed from init, gives the title ending in NONE; otherwise the
		// session's ID is shown.
		if(session == null)
		{
			setTitle("Control-Center | selected: NONE");
		}
		else
		{
			setTitle("Control-Center | selected: session(" + session.getID() +")");
		}
	}
	
	public static void setEnvironment(JComponent component)
	{
		component.setForeground(ControlCenterFrame.BLUE);
		component.setBackground(ControlCenterFrame.WHITE);
		component.setFont(ControlCenterFrame.STANDARD_FONT);
	} 
	
  public CCFrame getFrame() { return null; }
}
