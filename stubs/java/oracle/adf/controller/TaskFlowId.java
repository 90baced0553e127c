// Stand-in for ADF Controller's TaskFlowId: a task flow named "<document>#<local id>".
package oracle.adf.controller;

public class TaskFlowId {
    private final String documentName;
    private final String localTaskFlowId;

    public TaskFlowId(String documentName, String localTaskFlowId) {
        this.documentName = documentName;
        this.localTaskFlowId = localTaskFlowId;
    }

    public static TaskFlowId parse(String fullyQualifiedName) {
        int hash = fullyQualifiedName.indexOf('#');
        if (hash < 0)
            throw new IllegalArgumentException("No '#' in task flow id " + fullyQualifiedName);
        return new TaskFlowId(fullyQualifiedName.substring(0, hash), fullyQualifiedName.substring(hash + 1));
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getFullyQualifiedName() {
        return documentName + "#" + localTaskFlowId;
    }
}
