// Stand-in for the life-cycle state of a sandbox.
package oracle.adf.share.sandbox;

public enum SandboxState {
    ACTIVE, PUBLISHED, UNPUBLISHED, DESTROYED, IRRECOVERABLE;

    public enum Condition {
        PUBLISHED(SandboxState.PUBLISHED);

        private final SandboxState state;

        Condition(SandboxState state) {
            this.state = state;
        }

        // Whether the state named by the string meets this condition.
        public boolean eval(String stateName) {
            return state.name().equals(stateName);
        }
    }
}
