package sybase.dbcloud.dbdiff;

/**
 * A database option and the value it has when nothing sets it.
 */
class SAPredefinedOption {
    final String name;
    final String defaultValue;

    SAPredefinedOption(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /**
     * Returns the predefined option of that name, in any letter case, or null if there is none.
     */
    static SAPredefinedOption getOption(String name) {
        // The first generated option whose name matches, ignoring case, wins.
        for (SAPredefinedOption option : SAGeneratedOptions.getGeneratedOptions()) {
            if (option.name.equalsIgnoreCase(name)) {
                return option;
            }
        }
        // A null name also ends here, since equalsIgnoreCase returns false for null.
        return null;
    }
}
