/*
 * register appends a module only when Vector.contains, which uses equals, finds none already
 * there.
 */
package m;

import java.util.Vector;

/**
 * The registered modules, each once.
 */
final class ModuleRegistry {

    static final Vector modules = new Vector();

    static void register(ModuleBase module) {
        if (!modules.contains(module))
            modules.addElement(module);
    }
}
