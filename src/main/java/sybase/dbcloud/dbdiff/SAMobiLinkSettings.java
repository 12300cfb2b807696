package sybase.dbcloud.dbdiff;

/**
 * The TYPE, ADDRESS and OPTION clauses of a synchronization user or subscription, as written, each
 * null when absent.
 */
class SAMobiLinkSettings extends SAObject {
    final String type;
    final String address;
    final String options;

    /**
     * Each clause is kept as written and may be null; none is parsed further.
     */
    SAMobiLinkSettings(String type, String address, String options) {
        this.type = type;
        this.address = address;
        this.options = options;
    }
}
