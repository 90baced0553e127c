// Stand-in for the note of a metadata revision; SandboxId names the sandbox that published it.
package oracle.adf.share.sandbox;

public abstract class MetadataRevisionNoteURI {

    public static class SandboxId extends MetadataRevisionNoteURI {
        private final String sandboxId;

        SandboxId(String sandboxId) {
            this.sandboxId = sandboxId;
        }

        public String getSandboxId() {
            return sandboxId;
        }

        public String toString() {
            return "sandbox:" + sandboxId;
        }
    }
}
