package sybase.dbcloud.dbdiff;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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

    /**
     * Groups: 1 name, 2 data type, 3 nullability, 4 to 7 storage clauses, 8 default, 9 compute, 10
     * checks. Group 10 must take part in the match, even if empty. Otherwise split gets null, and
     * start(10) is -1 for substring.
     */
    static SAColumn parseSQL(Matcher matcher, String sql) {
        Map<String, SACheckConstraint> checkConstraintsMap
                = new LinkedHashMap<String, SACheckConstraint>();
        // Each check runs up to where the next one begins, so a condition
        // may hold parentheses
        for (String checkSql : matcher.group(10).split(
                "(?i)(?<!\") (?=(?:CONSTRAINT \"[^\"]+\" )?check\\()")) {
            // The lookbehind keeps CONSTRAINT "c" check(...) in one piece, because the blank
            // before check( follows a quote and so is no split point. A piece that the pattern
            // doesn't match at its start is dropped, such as the text before the first check.
            Matcher checks = SATable.PAT_COLUMN_CHECK_CONSTRAINT.matcher(
                    checkSql);
            if (checks.lookingAt()) {
                SACheckConstraint check = SACheckConstraint.parseSQL(checks,
                        checkSql);
                // Keyed by definition, so an identical check written twice is kept once, and the
                // LinkedHashMap keeps the written order.
                checkConstraintsMap.put(check.definition, check);
            }
        }
        StringBuilder dataType = new StringBuilder(matcher.group(2));
        // The storage clauses are appended with no separator, so any blank between them comes from
        // the matched text.
        for (int group = 4; group <= 7; group++) {
            if (matcher.group(group) != null) {
                dataType.append(matcher.group(group));
            }
        }
        // The definition is the text from the data type up to the first check, trimmed.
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
        // alterColumnSql is read only when actuallyAlter is true, so null is passed here.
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
        // Alterations are written in this order: data type, nullability, default, compute.
        List<String> alterations = new ArrayList<String>();
        if (!currentColumn.dataType.equals(comparisonColumn.dataType)) {
            alterations.add(' ' + comparisonColumn.dataType);
        }
        if (!currentColumn.nullability.equals(comparisonColumn.nullability)) {
            alterations.add(' ' + comparisonColumn.nullability);
        }
        if (!currentColumn.defaultClause.equals(
                comparisonColumn.defaultClause)) {
            // A clause present only in the current column is dropped rather than set.
            if (comparisonColumn.defaultClause.isEmpty()) {
                alterations.add(" DROP DEFAULT");
            } else {
                // No blank is put between SET and the clause, so the clause text supplies its own.
                alterations.add(" SET" + comparisonColumn.defaultClause);
            }
        }
        if (!currentColumn.computeClause.equals(
                comparisonColumn.computeClause)) {
            if (comparisonColumn.computeClause.isEmpty()) {
                alterations.add(" DROP COMPUTE");
            } else {
                alterations.add(" SET" + comparisonColumn.computeClause);
            }
        }
        if (!actuallyAlter) {
            return !alterations.isEmpty();
        }
        for (String alteration : alterations) {
            driver.writeStatement(alterColumnSql + alteration);
        }
        return false;
    }

    private static String valueOrEmpty(String s) {
        return s == null ? "" : s;
    }
}
