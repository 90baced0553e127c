/*
 * Captures an active sandbox's name, enabled feature ids and constraints as properties of a
 * SandboxArchive, and can rebuild a sandbox from them. newInstance fills it from a live sandbox
 * id, toXml and parse convert it to and from XML, and newSandbox applies the stored constraints
 * and features to a newly created sandbox.
 */
package oracle.adf.share.customizationset.sandbox;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.adf.share.sandbox.Sandbox;
import oracle.adf.share.sandbox.SandboxArchive;
import oracle.adf.share.sandbox.SandboxConstraints;
import oracle.adf.share.sandbox.SandboxException;
import oracle.adf.share.sandbox.SandboxState;
import oracle.adf.share.sandbox.SandboxSupport;
import oracle.adf.share.sandbox.XmlArchivedProperties;

public class SimpleSandboxArchive extends SandboxArchive {

	/**
	 * Every property key shares this prefix, so the archive's own entries keep distinct names
	 * inside the XML properties.
	 */
	protected static final String PREFIX = "oracle.adfinternal.share.customizationset.sandbox.CSMSandboxArchive#";

	protected static final String VERSION = PREFIX + "version";

	protected static final String FEATURES = PREFIX + "features";

	protected static final String CONSTRAINTS_XML = PREFIX + "constraintsXml";

	private static final long serialVersionUID = 0L;

	protected SimpleSandboxArchive(String name) {
		super(name, null);
	}

	/**
	 * Used by parse to rebuild an archive from properties read back out of XML.
	 */
	protected SimpleSandboxArchive(XmlArchivedProperties xap) {
		super(xap);
	}

	protected void setFeatureIdArray(List<String> features) {
		setStringArray(FEATURES, features.toArray(new String[0]));
	}

	/**
	 * Returns an empty list when no features were stored, otherwise a fixed-size list backed by
	 * the stored array.
	 */
	protected List<String> getFeatureIdList() {
		String[] array = getStringArray(FEATURES);
		if (array == null) {
			return Collections.EMPTY_LIST;
		} else {
			return Arrays.asList(array);
		}
	}

	/**
	 * A null constraints object writes nothing, so getSandboxConstraints later returns null for
	 * this archive.
	 */
	protected void setConstraintsXml(SandboxConstraints sc) {
		if (sc != null) {
			setString(CONSTRAINTS_XML, sc.toXml());
		}
	}

	protected SandboxConstraints getSandboxConstraints() {
		String constraintsXml = getString(CONSTRAINTS_XML);
		if (constraintsXml == null) {
			return null;
		} else {
			return SandboxConstraints.fromXml(constraintsXml);
		}
	}

	public String toXml() {
		return XmlArchivedProperties.toXml(this);
	}

	public static SimpleSandboxArchive parse(String xml) {
		return new SimpleSandboxArchive(XmlArchivedProperties.fromXml(xml));
	}

	/**
	 * Applies the same existence and ACTIVE checks as SandboxMigrator.export, but throws
	 * IllegalArgumentException instead of returning an error status.
	 */
	public static SimpleSandboxArchive newInstance(String sandboxId) {
		SandboxSupport support = SandboxSupport.getInstance();
		
		Sandbox sandbox = support.getSandbox(sandboxId);
		if (sandbox == null) {
			throw new IllegalArgumentException("Invalid sandbox ID: " + sandboxId + ": sandbox does not exist.");
		}
		if (!SandboxState.ACTIVE.equals(sandbox.getState())) {
			throw new IllegalArgumentException("Invalid sandbox: not in ACTIVE state.");
		}

		SimpleSandboxArchive archive = new SimpleSandboxArchive(sandbox.getName());
		archive.setFeatureIdArray(support.getEnabledFeatureIdList(sandbox));
		archive.setConstraintsXml(sandbox.getConstraints());
		
		return archive;
	}

	/**
	 * The new sandbox is named by the caller, not by the archive; the archive name appears only in
	 * the description, and a SandboxException from any step propagates to the caller.
	 */
	public static Sandbox newSandbox(String name, SimpleSandboxArchive sa) throws SandboxException {
		SandboxSupport support = SandboxSupport.getInstance();
		Sandbox sandbox = support.newSandbox(name);
		support.setPrivate(sandbox, false);
		support.setDescription(sandbox, "Created from archive " + sa.getName());
		support.setSandboxConstraints(sandbox, sa.getSandboxConstraints());
		support.enableFeatures(sandbox, sa.getFeatureIdList());
		
		return sandbox;
	}
}
