package sybase.dbcloud.dbdiff;

import java.util.Map;

/**
 * A login policy's name and its option settings, option name to value.
 */
class SALoginPolicy extends SAObject {
    final ObjectName oname;
    /**
     * Option name to value; the map is kept as given, not copied.
     */
    final Map<String, String> optionsMap;

    SALoginPolicy(String name, Map<String, String> optionsMap) {
        this.oname = ObjectName.getInstance(name);
        this.optionsMap = optionsMap;
    }
}
