package oracle.adf.share.customizationset;

import java.util.List;
import java.util.Map;

/**
 * Implemented, besides CSMigrator, by a module whose MDS namespaces make up a vertical or
 * horizontal extension. An extension export adds the lists of all such modules to the criteria
 * map under VERTICAL_NAMESPACE_LIST, VERTICAL_EXCLUDE_NAMESPACE_LIST, HORIZONTAL_NAMESPACE_LIST
 * and HORIZONTAL_EXCLUDE_NAMESPACE_LIST.
 */
public interface CSMigratorExtension {

    List<String> getListOfMDSVerticalNameSpaces(Map<String, Object[]> criteriaMap);

    List<String> getListOfMDSVerticalExcludeNameSpaces(Map<String, Object[]> criteriaMap);

    List<String> getListOfMDSHorizontalNameSpaces(Map<String, Object[]> criteriaMap);

    List<String> getListOfMDSHorizontalExcludeNameSpaces(Map<String, Object[]> criteriaMap);
}
