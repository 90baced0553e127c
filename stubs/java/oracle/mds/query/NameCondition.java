// Stand-in for the metadata repository's NameCondition: absolute-path patterns, % matching any run of characters.
package oracle.mds.query;

import java.util.regex.Pattern;

public class NameCondition {
    private final Pattern pattern;

    NameCondition(String[] names) {
        StringBuilder regex = new StringBuilder();
        for (String name : names) {
            regex.append(regex.length() == 0 ? "" : "|");
            for (String part : name.split("%", -1)) {
                regex.append(Pattern.quote(part)).append(".*");
            }
            regex.setLength(regex.length() - 2);
        }
        pattern = Pattern.compile(regex.toString());
    }

    boolean matches(String path) {
        return pattern.matcher(path).matches();
    }
}
