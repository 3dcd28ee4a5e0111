// Stand-in for the Supersonic mediation SDK's factory: hands out the process's single agent.
package unnamed;

public class MediationAgentFactory {
    private static MediationAgent agent;

    public static synchronized MediationAgent createAgent() {
        if (agent == null) {
            agent = new MediationAgent();
        }
        return agent;
    }
}
