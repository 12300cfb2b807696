package sybase.dbcloud.dbdiff;

import java.util.ArrayList;
import java.util.List;

// A statement whose definition is made of several SQL statements, built from
// its parts rather than kept as one text.
//
abstract class SACompoundStatement extends SAStatement {
    /**
     * The variable must exist before the statements that set it. Each install creates it and drops
     * it again afterwards.
     */
    static final String CREATE_BYTE_CODE_VARIABLE = "CREATE VARIABLE @byte_code long binary";
    static final String DROP_BYTE_CODE_VARIABLE = "DROP VARIABLE @byte_code";

    SACompoundStatement(SASchema schema, StatementType stype, ObjectType otype,
                        ObjectName oname, ObjectName poname, String sql,
                        Object userData, String setuser) {
        super(schema, stype, otype, oname, poname, sql, userData, setuser);
    }

    // Returns the SQL statements that create the object anew (isNew true) or
    // that update the existing object (isNew false).
    abstract List<String> getSQLs(boolean isNew);

    // The definition is compared statement by statement.
    @Override
    public boolean equals(Object obj) {
        // Only the create form is compared; the update form is not.
        return super.equals(obj)
               && getSQLs(true).equals(((SACompoundStatement)obj).getSQLs(true));
    }

    // The statements that load byte code into @byte_code and install it with
    // the given statement.
    static List<String> getByteCodeSQLs(List<String> byteCodeSQLs, String installSQL) {
        // For example, two loading statements give five: CREATE VARIABLE, the two, the install,
        // DROP VARIABLE.
        List<String> sqls = new ArrayList<String>();
        sqls.add(CREATE_BYTE_CODE_VARIABLE);
        sqls.addAll(byteCodeSQLs);
        sqls.add(installSQL);
        sqls.add(DROP_BYTE_CODE_VARIABLE);
        return sqls;
    }
}
