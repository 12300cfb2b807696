package sybase.dbcloud.dbdiff;

/**
 * A remote or directory server: its class and connection information as string literals, and
 * whether it is read only.
 */
class SAServer extends SAObject {
    final ObjectName oname;
    final String serverClass;
    final String connectionInfo;
    final boolean isReadOnly;

    /**
     * Class and connection information stay string literals, quotes and all; only the name becomes
     * an ObjectName.
     */
    SAServer(String name, String serverClass, String connectionInfo, boolean isReadOnly) {
        this.oname = ObjectName.getInstance(name);
        this.serverClass = serverClass;
        this.connectionInfo = connectionInfo;
        this.isReadOnly = isReadOnly;
    }
}
