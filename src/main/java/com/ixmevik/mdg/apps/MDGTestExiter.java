/*
 * Window listener that, when the Control Center frame closes, closes the XML writer and session
 * and exits with status 0.
 */
package com.ixmevik.mdg.apps;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MDGTestExiter extends WindowAdapter {
    
    public void windowClosed(WindowEvent e) {
      if (e.getSource() == MDGTest.controlCenterFrame) {
        MDGTest.closeXmlWriter();
        MDGTest.session.close();
        System.exit(0);
      }
    }       
  }
