/*
 * Builds, once in the constructor, a sorted key/value text table of Java system properties,
 * followed by the parameters of the container's BROWSER property. Each row is the key padded to 40
 * columns and "| value" padded to 40, so sorting the row strings orders them by key. With a
 * security manager, only the 23 listed keys are read, each checked separately. Without one, every
 * system property is shown. The session callbacks do nothing, because the text never changes after
 * construction.
 */
package com.ixmevik.mdg.controlcenter.awt;

import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCComponent;
import com.ixmevik.mdg.controlcenter.ControlCenterFrame;
import com.ixmevik.property.ValueContainer;
import com.ixmevik.util.ArraySort;
import com.ixmevik.util.Request;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A System component. It mainly shows the system's properties.
 *
 */
public class SystemComponent
extends
  Panel
implements
  CCComponent
{
  private TextArea propertyArea;

  /**
   * Instantiates this component. If ValueContainer
   * is not <code>null</code>, then it will show its
   * <code>BROWSER</code> property.
   * @param container ValueContainer or <code>null</code>.
   */
  public SystemComponent(ValueContainer container)
  {
    ControlCenterFrame.setEnvironment(this);

    Properties props;
    String [] props2display;
    String prop;
    StringBuffer statusBuffer = new StringBuffer();
    int i = 0;

    // Used only when a security manager is present; the full property set is used otherwise.
    props2display = new String[]{
      "java.version",
      "java.vendor",
      "java.vendor.url",
      "java.home",
      "java.vm.specification.version",
      "java.vm.specification.vendor",
      "java.vm.specification.name",
      "java.vm.version",
      "java.vm.vendor",
      "java.vm.name",
      "java.specification.version",
      "java.specification.vendor",
      "java.specification.name",
      "java.class.version",
      "java.class.path",
      "os.name",
      "os.arch",
      "os.version",
      "file.separator",
      "path.separator",
      "user.name",
      "user.home",
      "user.dir"
    };
    
    setLayout(new BorderLayout());

    propertyArea = new TextArea();
    ControlCenterFrame.setEnvironment(propertyArea);
    propertyArea.setFont(ControlCenterFrame.MONO_FONT);
    propertyArea.setEditable(false);
    add(propertyArea, BorderLayout.CENTER);

    statusBuffer.append(ControlCenterFrame.getTabbedText("KEY", 40));
    statusBuffer.append(ControlCenterFrame.getTabbedText("| VALUE", 40) + ControlCenterFrame.LS);
    // The header is appended before the sorted rows and is not itself sorted, so it stays on top.
    statusBuffer.append(ControlCenterFrame.getTabbedRow("-", 80) + ControlCenterFrame.LS);
    SecurityManager secman = System.getSecurityManager();
    String [] sortedArray;
    // with a security manager running, each listed
    // property is checked for access individually
    if(secman != null)
    {
      // One slot per listed key, filled in the same order as props2display.
      sortedArray = new String[props2display.length];
      for(int j = 0; j < props2display.length; j++)
      {
        try
        {
          secman.checkPropertyAccess(props2display[j]);
          prop = System.getProperty(props2display[j]);
          if(prop != null)
          {
            sortedArray[j] = ControlCenterFrame.getTabbedText(props2display[j], 40);
            sortedArray[j] +=
              ControlCenterFrame.getTabbedText(
                "| "+prop, 40) + ControlCenterFrame.LS
            ;
          }
        }
        catch(Exception ex)
        {
          // A key whose access check or read throws still gets a row, marked unaccessible, so no
          // listed key is missing silently.
          sortedArray[j] = ControlCenterFrame.getTabbedText(props2display[j], 40);
          sortedArray[j] += ControlCenterFrame.getTabbedText("| unaccessible", 40) + ControlCenterFrame.LS;
        }
      }
    }
    // no security manager - call system-props at once
    else
    {
      props = System.getProperties();
      // Sized from the property count so the enumeration fills every slot; i counts only in this
      // branch.
      sortedArray = new String[props.size()];
      for(Enumeration e = props.propertyNames(); e.hasMoreElements();)
      {
        prop = (String)e.nextElement();
        sortedArray[i] = ControlCenterFrame.getTabbedText(prop, 40);
        sortedArray[i] +=
          ControlCenterFrame.getTabbedText("| "+props.get(prop), 40) +
          ControlCenterFrame.LS
        ;
        i++;
      }
    }
    // sort array ans append text to display
    ArraySort.sort(sortedArray, new ArraySort.StringComparator());
    propertyArea.append(statusBuffer.toString());
    for(int j = 0; j < sortedArray.length; j++)
    {
      propertyArea.append(sortedArray[j]);
    }
    appendBrowserParams(container); // shows nothing if container is null
  }

  /**
   * Appends the params of the container's <code>BROWSER</code> property.
   * @param container ValueContainer or <code>null</code>.
   */
  private void appendBrowserParams(ValueContainer container)
  {
    if(container == null) return;

    String browserLine = container.getProperty("BROWSER");
    if(browserLine == null) return;
    // The BROWSER line is parsed into named parameters, which are shown without a header, after
    // the system rows.
    Request request = new Request(browserLine);

    String [] sortedArray;
    String prop;
    // Sized by countParams, so each name from getParamNames takes one slot.
    sortedArray = new String[request.countParams()];
    int i = 0;
    for(Enumeration e = request.getParamNames(); e.hasMoreElements();)
    {
      prop = (String)e.nextElement();
      sortedArray[i] = ControlCenterFrame.getTabbedText(prop, 40);
      sortedArray[i] +=
        ControlCenterFrame.getTabbedText(
          "| "+request.getParam(prop
        ), 40) + ControlCenterFrame.LS
      ;
      i++;
    }
    // Sorted separately from the system rows, so these rows always follow them.
    ArraySort.sort(sortedArray, new ArraySort.StringComparator());
    for(int j = 0; j < sortedArray.length; j++)
    {
      propertyArea.append(sortedArray[j]);
    }
  }

  //--------------------------------------------------------implements
  //--------------------------------------------------------implements
  //--------------------------------------------------------implements

  public void refreshSession(MDGSession session)
  {
  }

  /**
   * Holds no threads or session state, so there is nothing to release.
   */
  public void close()
  {
  }

  public String toString()
  {
    return "SystemComponent[awt]";
  }
}
