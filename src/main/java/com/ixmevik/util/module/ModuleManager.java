package com.ixmevik.util.module;

import com.ixmevik.log.Log;
import com.ixmevik.property.ValueContainer;

import java.util.Vector;

/**
 * Holds modules in the order added. Modules are started and configured in that order and
 * stopped in reverse order. A ModuleException of one module is logged and the others go on.
 */
public class ModuleManager {
    private Vector modules = new Vector();

    public synchronized void addModule(Module module) {
        modules.addElement(module);
    }

    /**
     * The first module named name, or null.
     */
    public synchronized Module getModule(String name) {
        for (int i = 0; i < modules.size(); i++) {
            Module module = (Module) modules.elementAt(i);
            if (name.equals(module.getName()))
                return module;
        }
        return null;
    }

    public synchronized void initModules() {
        for (int i = 0; i < modules.size(); i++) {
            Module module = (Module) modules.elementAt(i);
            try {
                module.init();
            } catch (ModuleException e) {
                if (Log.isErrorEnabled())
                    Log.error("ModuleManager: init of " + module.getName() + " failed", e);
            }
        }
    }

    public synchronized void loadConfig(ValueContainer config) {
        for (int i = 0; i < modules.size(); i++) {
            Module module = (Module) modules.elementAt(i);
            try {
                module.loadConfig(config);
            } catch (ModuleException e) {
                if (Log.isErrorEnabled())
                    Log.error("ModuleManager: loadConfig of " + module.getName() + " failed", e);
            }
        }
    }

    /**
     * Stops all modules, the last added first, and removes them.
     */
    public synchronized void destroyModules() {
        for (int i = modules.size() - 1; i >= 0; i--) {
            Module module = (Module) modules.elementAt(i);
            try {
                module.destroy();
            } catch (ModuleException e) {
                if (Log.isErrorEnabled())
                    Log.error("ModuleManager: destroy of " + module.getName() + " failed", e);
            }
        }
        modules.removeAllElements();
    }
}
