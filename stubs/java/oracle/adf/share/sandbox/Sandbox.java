// Stand-in for a sandbox: a handle on its record in <store>/.sandbox-meta/sandboxes/<id>.properties,
// read fresh on each call; its documents are under <store>/.sandboxes/<id>/.
package oracle.adf.share.sandbox;

import java.util.Properties;

public class Sandbox {
    private final String id;
    private final String name;

    Sandbox(Properties record) {
        id = record.getProperty("id");
        name = record.getProperty("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // DESTROYED once the record is gone.
    public SandboxState getState() {
        Properties record = SandboxSupport.record(id);
        return record == null ? SandboxState.DESTROYED : SandboxState.valueOf(record.getProperty("state"));
    }

    public SandboxConstraints getConstraints() {
        Properties record = SandboxSupport.record(id);
        String xml = record == null ? null : record.getProperty("constraints");
        return xml == null ? null : SandboxConstraints.fromXml(xml);
    }
}
