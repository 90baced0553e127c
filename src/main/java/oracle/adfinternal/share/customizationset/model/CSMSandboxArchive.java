package oracle.adfinternal.share.customizationset.model;

import java.util.List;

import oracle.adf.share.sandbox.SandboxArchive;

/**
 * This class provides abstraction of a CSM sandbox archive. It has the name of the sandbox archive
 * and the list of repositories it covers
 */
public class CSMSandboxArchive extends SandboxArchive {
    /**
     * This class adds no state or behaviour of its own. The archive name and repository list go
     * straight to SandboxArchive unchanged.
     */
    public CSMSandboxArchive(String archiveName, List<String> repositoryList) {
        super(archiveName, repositoryList);
    }
}
