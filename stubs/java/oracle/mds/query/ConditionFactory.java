// Stand-in for the metadata repository's ConditionFactory.
package oracle.mds.query;

public class ConditionFactory {
    public static NameCondition createNameCondition(String[] names) {
        return new NameCondition(names);
    }
}
