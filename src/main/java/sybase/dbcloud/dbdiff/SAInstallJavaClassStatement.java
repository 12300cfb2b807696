package sybase.dbcloud.dbdiff;

import java.util.List;

// A Java class installed from byte code: the "-- class:" statements that set
// @byte_code, then INSTALL JAVA.
//
class SAInstallJavaClassStatement extends SACompoundStatement {
    private final List<String> byteCodeSQLs;

    SAInstallJavaClassStatement(SASchema schema, StatementType stype, ObjectType otype,
                                ObjectName oname, ObjectName poname, String sql,
                                Object userData, String setuser,
                                List<String> byteCodeSQLs) {
        super(schema, stype, otype, oname, poname, sql, userData, setuser);
        this.byteCodeSQLs = byteCodeSQLs;
    }

    @Override
    List<String> getSQLs(boolean isNew) {
        // NEW installs a class that is not there yet, UPDATE replaces an existing one; both read
        // the class from @byte_code.
        return getByteCodeSQLs(byteCodeSQLs,
                               "INSTALL JAVA " + (isNew ? "NEW" : "UPDATE") + " FROM @byte_code");
    }
}
