/*
 * One static field, shared by all subclasses rather than one per subclass, holds the instance.
 */
package m;

/**
 * A module of the client; each kind keeps its one registered instance.
 */
public abstract class ModuleBase {
    static ModuleBase instance;
}
