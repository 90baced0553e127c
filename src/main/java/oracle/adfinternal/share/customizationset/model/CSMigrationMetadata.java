/*
 * Describes one customizable module: its names, task flow, implementing class names, vertical,
 * horizontal and sandbox support, selection and validation options, and a map of the modules it
 * depends on. The constructors that take the dependency map also build its inverse, dependantList,
 * and this is the only place it is built. Later changes to the passed map therefore do not reach
 * the inverse. The other members are plain accessors, and the setters let callers add attributes
 * after construction.
 */
package oracle.adfinternal.share.customizationset.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.javatools.annotations.Concealed;

@Concealed
public class CSMigrationMetadata {
    private String name;
    private String taskFlowName;
    private String taskFlowID;
    private String displayName;
    private String description;
    private String migratorImplClass;
    private String preModule;
    private String postModule;
    private boolean verticalSupport;
    private boolean horizontalSupport;
    /**
     * Maps each key to the modules it depends on; the argument is kept by reference.
     */
    private Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyList;
    /**
     * Maps each module that appears as a dependency to the keys that listed it. It stays null when
     * the map was null or empty, or when the first constructor was used.
     */
    private Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependantList;
    /**
     * Held as the string "false" by default rather than as a boolean.
     */
    private String unifiedSandboxSupport = "false";
    private boolean mandatoryModuleFlag = false;
    private boolean selectionSupport = false;
    private String selectionTaskflowId;
    private boolean validationSupport = false;
    private String csmServiceImplClass;
    private String selectionTitle;
    /**
     * Starts as an empty list; setRepositoriesList replaces the reference, so passing null makes
     * the getter return null.
     */
    private List<String> repositoriesList = new ArrayList<String>();
    private String moduleEnabled;

    /**
     * Leaves the support flags false and both dependency maps null.
     */
    public CSMigrationMetadata(String name, String taskFlowName, String taskFlowID, String displayName,
                               String description, String migratorImplClass) {
        this.name = name;
        this.taskFlowName = taskFlowName;
        this.taskFlowID = taskFlowID;
        this.displayName = displayName;
        this.description = description;
        this.migratorImplClass = migratorImplClass;
    }

    public CSMigrationMetadata(String name, String taskFlowName, String taskFlowID, String displayName,
                               String description, String migratorImplClass, boolean verticalSupport,
                               boolean horizontalSupport,
                               Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyList) {
        this.name = name;
        this.taskFlowName = taskFlowName;
        this.taskFlowID = taskFlowID;
        this.displayName = displayName;
        this.description = description;
        this.migratorImplClass = migratorImplClass;
        this.verticalSupport = verticalSupport;
        this.horizontalSupport = horizontalSupport;
        this.dependencyList = dependencyList;
        initializeDependantList();
    }

    /**
     * Delegating first builds dependantList, after which unifiedSandboxSupport replaces its
     * "false" default.
     */
    public CSMigrationMetadata(String name, String taskFlowName, String taskFlowID, String displayName,
                               String description, String migratorImplClass, boolean verticalSupport,
                               boolean horizontalSupport, String unifiedSandboxSupport,
                               Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyList) {
        this(name, taskFlowName, taskFlowID, displayName, description, migratorImplClass, verticalSupport,
             horizontalSupport, dependencyList);
        this.unifiedSandboxSupport = unifiedSandboxSupport;
    }

    /**
     * Assigns the same fields as the delegate constructor instead of calling it, so any change to
     * the field setup must be made in both places before dependantList is built.
     */
    public CSMigrationMetadata(String name, String taskFlowName, String taskFlowID, String displayName,
                               String description, String migratorImplClass, boolean verticalSupport,
                               boolean horizontalSupport, String unifiedSandboxSupport, boolean mandatoryModuleFlag,
                               Map<CSModuleDepStatus, List<CSModuleDepStatus>> dependencyList) {
        this.name = name;
        this.taskFlowName = taskFlowName;
        this.taskFlowID = taskFlowID;
        this.displayName = displayName;
        this.description = description;
        this.migratorImplClass = migratorImplClass;
        this.verticalSupport = verticalSupport;
        this.horizontalSupport = horizontalSupport;
        this.dependencyList = dependencyList;
        this.unifiedSandboxSupport = unifiedSandboxSupport;
        this.mandatoryModuleFlag = mandatoryModuleFlag;
        initializeDependantList();
    }

    /**
     * Inverts dependencyList, skipping keys whose list is null or empty. For example, {A=[B, C],
     * D=[B]} becomes {B=[A, D], C=[A]}, with the order of A and D following the key set's
     * iteration. A module listed twice under one key is added twice, and the lookups rely on
     * CSModuleDepStatus equals and hashCode.
     */
    private void initializeDependantList() {
        if (dependencyList != null && !dependencyList.isEmpty()) {
            dependantList = new HashMap<CSModuleDepStatus, List<CSModuleDepStatus>>();
            Set<CSModuleDepStatus> keys = dependencyList.keySet();
            for (CSModuleDepStatus key : keys) {
                List<CSModuleDepStatus> dependentModuleList = dependencyList.get(key);
                if (dependentModuleList != null && !dependentModuleList.isEmpty()) {
                    for (CSModuleDepStatus depKey : dependentModuleList) {
                        List<CSModuleDepStatus> dependencyModuleList = dependantList.get(depKey);
                        if (dependencyModuleList == null) {
                            dependencyModuleList = new ArrayList<CSModuleDepStatus>();
                        }
                        dependencyModuleList.add(key);
                        // Needed to store a newly created list; when the list already existed,
                        // this stores the same object again.
                        dependantList.put(depKey, dependencyModuleList);
                    }
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getTaskFlowName() {
        return taskFlowName;
    }

    public String getTaskFlowID() {
        return taskFlowID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getMigratorImplClass() {
        return migratorImplClass;
    }

    public boolean isVerticalSupport() {
        return verticalSupport;
    }

    public boolean isHorizontalSupport() {
        return horizontalSupport;
    }

    public Map<CSModuleDepStatus, List<CSModuleDepStatus>> getDependencyList() {
        return dependencyList;
    }

    public Map<CSModuleDepStatus, List<CSModuleDepStatus>> getDependantList() {
        return dependantList;
    }

    public void setRepositoriesList(List<String> repositoriesList) {
        this.repositoriesList = repositoriesList;
    }

    public List<String> getRepositoriesList() {
        return repositoriesList;
    }

    public void setUnifiedSandboxSupport(String unifiedSandboxSupport) {
        this.unifiedSandboxSupport = unifiedSandboxSupport;
    }

    public String getUnifiedSandboxSupport() {
        return unifiedSandboxSupport;
    }

    public void setMandatoryModuleFlag(boolean mandatoryModuleFlag) {
        this.mandatoryModuleFlag = mandatoryModuleFlag;
    }

    public boolean isMandatoryModuleFlag() {
        return mandatoryModuleFlag;
    }

    public void setSelectionSupport(boolean selectionSupport) {
        this.selectionSupport = selectionSupport;
    }

    public boolean isSelectionSupport() {
        return selectionSupport;
    }

    public void setSelectionTaskflowId(String selectionTaskflowId) {
        this.selectionTaskflowId = selectionTaskflowId;
    }

    public String getSelectionTaskflowId() {
        return selectionTaskflowId;
    }

    public void setValidationSupport(boolean validationSupport) {
        this.validationSupport = validationSupport;
    }

    public boolean isValidationSupport() {
        return validationSupport;
    }

    public void setCsmServiceImplClass(String csmServiceImplClass) {
        this.csmServiceImplClass = csmServiceImplClass;
    }

    public String getCsmServiceImplClass() {
        return csmServiceImplClass;
    }

    public void setPreModule(String preModule) {
        this.preModule = preModule;
    }

    public String getPreModule() {
        return preModule;
    }

    public void setPostModule(String postModule) {
        this.postModule = postModule;
    }

    public String getPostModule() {
        return postModule;
    }

    public void setSelectionTitle(String selectionTitle) {
        this.selectionTitle = selectionTitle;
    }

    public String getSelectionTitle() {
        return selectionTitle;
    }

    public void setModuleEnabled(String moduleEnabled) {
        this.moduleEnabled = moduleEnabled;
    }

    public String getModuleEnabled() {
        return moduleEnabled;
    }
}
