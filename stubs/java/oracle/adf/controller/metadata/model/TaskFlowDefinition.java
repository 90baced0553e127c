// Stand-in for ADF Controller's TaskFlowDefinition: the definition of a task flow that exists.
package oracle.adf.controller.metadata.model;

import oracle.adf.controller.TaskFlowId;

public class TaskFlowDefinition {
    private final TaskFlowId id;

    public TaskFlowDefinition(TaskFlowId id) {
        this.id = id;
    }

    public String toString() {
        return id.getFullyQualifiedName();
    }
}
