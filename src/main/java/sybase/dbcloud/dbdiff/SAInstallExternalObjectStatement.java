/*
 * Keeps an external environment object's byte-code statements with its environment and quoted
 * name, and builds from them the list that loads @byte_code, installs the object, then drops the
 * variable.
 */
package sybase.dbcloud.dbdiff;

import java.util.List;

// An external environment object installed from byte code into an
// environment.
//
class SAInstallExternalObjectStatement extends SACompoundStatement {
    final String environmentName;
    // The object's name as a string literal.
    final String objectName;
    private final List<String> byteCodeSQLs;

    SAInstallExternalObjectStatement(SASchema schema, StatementType stype, ObjectType otype,
                                     ObjectName oname, ObjectName poname, String sql,
                                     Object userData, String setuser,
                                     String environmentName, String objectName,
                                     List<String> byteCodeSQLs) {
        super(schema, stype, otype, oname, poname, sql, userData, setuser);
        this.environmentName = environmentName;
        this.objectName = objectName;
        this.byteCodeSQLs = byteCodeSQLs;
    }

    @Override
    List<String> getSQLs(boolean isNew) {
        // With isNew true and two byte-code statements the list holds five: CREATE VARIABLE, the
        // two, INSTALL EXTERNAL OBJECT ... NEW FROM VALUE @byte_code ENVIRONMENT, then DROP
        // VARIABLE.
        return getByteCodeSQLs(byteCodeSQLs,
                               "INSTALL EXTERNAL OBJECT " + objectName + (isNew ? " NEW" : " UPDATE")
                               + " FROM VALUE @byte_code ENVIRONMENT " + environmentName);
    }
}
