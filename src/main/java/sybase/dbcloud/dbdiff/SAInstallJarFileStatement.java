package sybase.dbcloud.dbdiff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// A jar installed component by component: for each class file, the
// statements that set @byte_code, keyed by the file's "-- class:" name, and
// the comments on the jar's classes, keyed by class name.
//
class SAInstallJarFileStatement extends SACompoundStatement {
    final Map<String, List<String>> setByteCodeSQLsMap;
    /**
     * Starts empty and is filled after construction. Keys equal under the collator share one
     * entry, and values come out in collator order.
     */
    final Map<String, String> setCommentSQLsMap = new TreeMap<String, String>(Dbdiff.COLLATOR);

    SAInstallJarFileStatement(SASchema schema, StatementType stype, ObjectType otype,
                              ObjectName oname, ObjectName poname, String sql,
                              Object userData, String setuser,
                              Map<String, List<String>> setByteCodeSQLsMap) {
        super(schema, stype, otype, oname, poname, sql, userData, setuser);
        this.setByteCodeSQLsMap = setByteCodeSQLsMap;
    }

    // Every component, then the comments on its classes.
    @Override
    List<String> getSQLs(boolean isNew) {
        // isNew is ignored: a jar is always installed by UPDATE JAR, one component at a time.
        List<String> sqls = new ArrayList<String>();
        for (List<String> byteCodeSQLs: setByteCodeSQLsMap.values()) {
            sqls.addAll(getSQLs(byteCodeSQLs));
        }
        sqls.addAll(setCommentSQLsMap.values());
        return sqls;
    }

    // The statements that install one component of the jar.
    List<String> getSQLs(List<String> byteCodeSQLs) {
        // Each component creates and drops @byte_code in turn, so three components give three
        // create and drop pairs.
        return getByteCodeSQLs(byteCodeSQLs,
                               "INSTALL JAVA UPDATE JAR " + oname + " COMPONENT FROM @byte_code");
    }
}
