package oracle.adfinternal.share.customizationset.model;

import oracle.javatools.annotations.Concealed;

/**
 * A module node of the dependency graph. Nodes are map keys and queue entries while their status
 * and visited flag change, so equality rests on the module name alone.
 */
@Concealed
public class CSModuleDepStatus {
    private String name;
    private String status;
    private boolean visited = false;

    public CSModuleDepStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CSModuleDepStatus)) {
            return false;
        }
        String otherName = ((CSModuleDepStatus)obj).name;
        return name == null ? otherName == null : name.equals(otherName);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
