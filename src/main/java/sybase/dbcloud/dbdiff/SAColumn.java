package sybase.dbcloud.dbdiff;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * A column of a table, parsed from a match of {@link SATable#PAT_COLUMN}.
 */
class SAColumn extends SAObject {

    final ObjectName oname;

    /**
     * Everything after the column name but the check constraints, e.g.
     * integer NOT NULL DEFAULT 0.
     */
    final String definition;

    /**
     * The data type with its storage clauses (INDEX, INLINE, PREFIX,
     * COMPRESSED).
     */
    final String dataType;

    /**
     * "NULL" or "NOT NULL".
     */
    final String nullability;

    /**
     * The DEFAULT clause, or the empty string.
     */
    final String defaultClause;

    /**
     * The COMPUTE clause, or the empty string.
     */
    final String computeClause;

    /**
     * The column's check constraints, keyed by definition.
     */
    final Map<String, SACheckConstraint> checkConstraintsMap;

    /**
     * The comment on the column as a string literal, or the empty string.
     */
    String comment = "";

    static SAColumn parseSQL(Matcher matcher, String sql) {
        Map<String, SACheckConstraint> checkConstraintsMap
                = new LinkedHashMap<String, SACheckConstraint>();
        Matcher checks = SATable.PAT_COLUMN_CHECK_CONSTRAINT.matcher(
                matcher.group(10));
        while (checks.find()) {
            SACheckConstraint check = SACheckConstraint.parseSQL(checks,
                    checks.group());
            checkConstraintsMap.put(check.definition, check);
        }
        StringBuilder dataType = new StringBuilder(matcher.group(2));
        for (int group = 4; group <= 7; group++) {
            if (matcher.group(group) != null) {
                dataType.append(matcher.group(group));
            }
        }
        return new SAColumn(matcher.group(1),
                sql.substring(matcher.start(2), matcher.start(10)).trim(),
                dataType.toString(), matcher.group(3),
                valueOrEmpty(matcher.group(8)), valueOrEmpty(matcher.group(9)),
                checkConstraintsMap);
    }

    SAColumn(String name, String definition, String dataType,
            String nullability, String defaultClause, String computeClause,
            Map<String, SACheckConstraint> checkConstraintsMap) {
        this.oname = ObjectName.getInstance(name);
        this.definition = definition;
        this.dataType = dataType;
        this.nullability = nullability;
        this.defaultClause = defaultClause;
        this.computeClause = computeClause;
        this.checkConstraintsMap = checkConstraintsMap;
    }

    /**
     * Returns true if the current column must be altered to match the
     * comparison column; check constraints and comments are left to the
     * table.
     */
    static boolean willAlter(Dbdiff driver,
            SAStatement currentCatTable, SATable currentTable,
            SAColumn currentColumn, SAColumn comparisonColumn)
            throws IOException {
        return doAlter(driver, null, currentCatTable, currentTable,
                currentColumn, comparisonColumn, false);
    }

    /**
     * Writes one statement, each starting with alterColumnSql, for each of
     * the data type, nullability, default and compute clause that differ.
     * With actuallyAlter false it writes nothing and returns true at the
     * first difference; otherwise it returns false.
     */
    static boolean doAlter(Dbdiff driver, String alterColumnSql,
            SAStatement currentCatTable, SATable currentTable,
            SAColumn currentColumn, SAColumn comparisonColumn,
            boolean actuallyAlter) throws IOException {
        String[] alterations = {
            currentColumn.dataType.equals(comparisonColumn.dataType)
                    ? null : ' ' + comparisonColumn.dataType,
            currentColumn.nullability.equals(comparisonColumn.nullability)
                    ? null : ' ' + comparisonColumn.nullability,
            currentColumn.defaultClause.equals(comparisonColumn.defaultClause)
                    ? null : comparisonColumn.defaultClause.isEmpty()
                            ? " DROP DEFAULT"
                            : " SET" + comparisonColumn.defaultClause,
            currentColumn.computeClause.equals(comparisonColumn.computeClause)
                    ? null : comparisonColumn.computeClause.isEmpty()
                            ? " DROP COMPUTE"
                            : " SET" + comparisonColumn.computeClause,
        };
        for (String alteration : alterations) {
            if (alteration == null) {
                continue;
            }
            if (!actuallyAlter) {
                return true;
            }
            driver.writeStatement(alterColumnSql + alteration);
        }
        // A new data type converts the column's data
        if (actuallyAlter && alterations[0] != null
                && currentCatTable.otype == ObjectType.TABLE
                && driver.dataModifiedTables != null) {
            driver.dataModifiedTables.add(currentTable.oname);
        }
        return false;
    }

    private static String valueOrEmpty(String s) {
        return s == null ? "" : s;
    }
}
