/*
 * The first init call creates one ServiceInitializer and registers it with ModuleRegistry; later
 * calls do nothing.
 */
package m;

public final class ServiceInitializer extends ModuleBase {
    public static void init()
    {
        if (instance == null) {
            instance=new ServiceInitializer();
            ModuleRegistry.register(instance);
        }
    }
}
