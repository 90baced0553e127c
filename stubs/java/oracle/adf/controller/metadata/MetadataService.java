// Stand-in for ADF Controller's MetadataService: a task flow is defined when its document is a
// class-path resource.
package oracle.adf.controller.metadata;

import oracle.adf.controller.TaskFlowId;
import oracle.adf.controller.metadata.model.TaskFlowDefinition;

public class MetadataService {
    private static final MetadataService INSTANCE = new MetadataService();

    public static MetadataService getInstance() {
        return INSTANCE;
    }

    /** The definition of the task flow, or null when its document is not on the class path. */
    public TaskFlowDefinition getTaskFlowDefinition(TaskFlowId id) {
        String path = id.getDocumentName();
        while (path.startsWith("/"))
            path = path.substring(1);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            loader = MetadataService.class.getClassLoader();
        return loader.getResource(path) != null ? new TaskFlowDefinition(id) : null;
    }
}
