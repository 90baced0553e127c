/*
 * Mutable holder that pairs a metadata revision with a sandbox name and id; the constructor sets
 * all three, and each has a plain getter and setter.
 */
package oracle.adfinternal.share.customizationset.ui.backing;

import oracle.adf.share.sandbox.MetadataRevision;

public class CSSandboxUIMetaData {
    private MetadataRevision _metaDataRev;
    private String _sandboxName;
    private String _sandboxId;

    /**
     * No argument is checked, so any of the three fields may hold null.
     */
    public CSSandboxUIMetaData(MetadataRevision metadataRev, String sandboxName, String sandboxId) {
        _metaDataRev = metadataRev;
        _sandboxName = sandboxName;
        _sandboxId = sandboxId;
    }

    public void setSandboxName(String sandboxName) {
        this._sandboxName = sandboxName;
    }

    public String getSandboxName() {
        return _sandboxName;
    }

    public void setMetaDataRev(MetadataRevision metaDataRev) {
        this._metaDataRev = metaDataRev;
    }

    public MetadataRevision getMetaDataRev() {
        return _metaDataRev;
    }

    public void setSandboxId(String sandboxId) {
        this._sandboxId = sandboxId;
    }

    public String getSandboxId() {
        return _sandboxId;
    }

}
