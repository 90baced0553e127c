// Stand-in for the metadata repository's QueryFactory.
package oracle.mds.query;

import oracle.mds.core.MDSSession;

public class QueryFactory {
    public static MOQuery createMOQuery(MDSSession session, NameCondition condition) {
        return new MOQuery(session, condition);
    }
}
