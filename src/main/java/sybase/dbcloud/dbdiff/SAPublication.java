package sybase.dbcloud.dbdiff;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static sybase.dbcloud.dbdiff.StatementType.Constants.*;

/**
 * A publication and its articles, keyed by table in the order written.
 */
class SAPublication extends SAObject {

    /**
     * Matches one article. Group 1 and 2 capture the table's owner and name, the optional group 3
     * the column list, group 4 the rest of the article.
     */
    static final Pattern PAT_ARTICLE = Pattern.compile(
            "\\ATABLE " + CAP2_OWNER_DOT_NAME
            + "(?: \\((" + REG_DQI + "(?:, ?" + REG_DQI + ")*)\\))?"
            + "(.*)\\z",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    final OwnedObjectName oname;

    /**
     * "WITH SCRIPTED UPLOAD ", "FOR DOWNLOAD ONLY" or the empty string.
     */
    final String scriptedUploadText;

    /**
     * Insertion order is the order written, and doAlter writes its ADD and ALTER statements in it.
     * A repeated table keeps its first position but the last article.
     */
    final Map<OwnedObjectName, SAArticle> articlesMap;

    /**
     * Parses the article list of a CREATE PUBLICATION statement, "( TABLE ..., TABLE ... )".
     */
    static SAPublication parseSQL(String ownerName, String localName,
            String scriptedUploadText, String definition) {
        Map<OwnedObjectName, SAArticle> articlesMap
                = new LinkedHashMap<OwnedObjectName, SAArticle>();
        for (String articleText : splitArticles(definition)) {
            // Trimmed so that the \A anchor meets TABLE, not the white space after a comma.
            Matcher matcher = PAT_ARTICLE.matcher(articleText.trim());
            // An article the pattern does not know stops the parse instead of being skipped.
            if (!matcher.find()) {
                throw new AssertionError(
                        "Unrecognized article in CREATE PUBLICATION statement: \""
                        + articleText + '"');
            }
            // Group 4 starts with the space after the table or column list. Trailing white space
            // and leading spaces go, so ' WHERE x > 0 ' becomes 'WHERE x > 0'.
            String rest = Utils.stripTrailingWhitespace(matcher.group(4));
            while (rest.startsWith(" ")) {
                rest = rest.substring(1);
            }
            // An article without a column list gets an empty list, never null.
            SAArticle article = new SAArticle(matcher.group(1), matcher.group(2),
                    matcher.group(3) == null
                            ? Collections.<ObjectName>emptyList()
                            : StatementType.parseColumnNames(matcher.group(3)),
                    rest);
            articlesMap.put(article.tableOname, article);
        }
        // The article map cannot be changed after parsing.
        return new SAPublication(ownerName, localName, scriptedUploadText,
                Collections.unmodifiableMap(articlesMap));
    }

    /**
     * Splits the text inside the outer parentheses at the commas that are outside quotes and
     * inner parentheses.
     */
    private static List<String> splitArticles(String definition) {
        List<String> articles = new ArrayList<String>();
        int depth = 0;
        // Scanning starts after the first '('; with none, indexOf gives -1 and it starts at 0.
        int start = definition.indexOf('(') + 1;
        // The quote character while inside a literal or quoted name, 0 outside. A doubled quote
        // closes and at once reopens, so it needs no case of its own.
        char quote = 0;
        for (int i = start; i < definition.length(); i++) {
            char c = definition.charAt(i);
            // Parentheses and commas inside quotes neither nest nor split.
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && depth > 0) {
                depth--;
            } else if (c == ')') {
                // the outer parenthesis ends the last article
                articles.add(definition.substring(start, i));
                break;
            } else if (c == ',' && depth == 0) {
                // Example: '( TABLE a, TABLE b ("x", "y") )' gives ' TABLE a' and ' TABLE b ("x",
                // "y") '.
                articles.add(definition.substring(start, i));
                start = i + 1;
            }
        }
        // If the outer parenthesis never closes, the text after the last comma is not added.
        return articles;
    }

    /**
     * Returns the tables whose articles the ALTER PUBLICATION statements of {@link #doAlter} would
     * drop or change.
     */
    static Set<OwnedObjectName> willAlter(Dbdiff driver, SASchema currentCatSchema,
            SAStatement currentCatPublication, SAStatement comparisonCatPublication)
            throws IOException {
        // A linked set, so tables come in the order doAlter visits them: those of dropped articles
        // first, then those of changed ones.
        Set<OwnedObjectName> tablesForAlter = new LinkedHashSet<OwnedObjectName>();
        // A dry run: with a non-null set, doAlter collects tables instead of writing.
        doAlter(driver, currentCatSchema, currentCatPublication,
                comparisonCatPublication, tablesForAlter);
        return tablesForAlter;
    }

    /**
     * Drops, adds and alters articles so that the current publication matches the comparison one;
     * a changed synchronization type can't be altered and is only reported. With tablesForAlter
     * given, nothing is written and the tables of dropped and changed articles are added to it.
     */
    static void doAlter(Dbdiff driver, SASchema currentCatSchema,
            SAStatement currentCatPublication, SAStatement comparisonCatPublication,
            Set<OwnedObjectName> tablesForAlter) throws IOException {
        SAPublication current = (SAPublication)currentCatPublication.userData;
        SAPublication comparison = (SAPublication)comparisonCatPublication.userData;
        final String alterSql = "ALTER PUBLICATION " + current.oname;
        // Reported only when writing; in the dry run a changed synchronization type adds no table.
        if (tablesForAlter == null
                && !current.scriptedUploadText.equals(comparison.scriptedUploadText)) {
            driver.writeComments(
                    Utils.messageFormat("COMMENT_MODIFYING_PUBLICATION_NOT_SUPPORTED",
                            comparison.oname),
                    Utils.messageFormat("COMMENT_DATABASE_N", driver.dbName1),
                    driver.prepareStatementForComment(currentCatPublication.sql),
                    Utils.messageFormat("COMMENT_DATABASE_N", driver.dbName2),
                    driver.prepareStatementForComment(comparisonCatPublication.sql));
        }
        // All drops are written before any addition or alteration.
        for (SAArticle article : current.articlesMap.values()) {
            if (!comparison.articlesMap.containsKey(article.tableOname)) {
                if (tablesForAlter != null) {
                    tablesForAlter.add(article.tableOname);
                } else {
                    driver.writeStatement(alterSql + " DROP TABLE " + article.tableOname);
                }
            }
        }
        for (SAArticle article : comparison.articlesMap.values()) {
            SAArticle currentArticle = current.articlesMap.get(article.tableOname);
            // An article the same in both needs no statement.
            if (currentArticle != null && currentArticle.sameAs(article)) {
                continue;
            }
            // Added articles are not collected, since only a drop or change touches an existing
            // article's table.
            if (tablesForAlter != null) {
                if (currentArticle != null) {
                    tablesForAlter.add(article.tableOname);
                }
            } else {
                // ADD for a table with no current article, ALTER for one whose article differs;
                // both name the current publication.
                driver.writeStatement(alterSql + (currentArticle == null ? " ADD" : " ALTER")
                        + " TABLE " + article.getDescription());
            }
        }
    }

    SAPublication(String ownerName, String localName, String scriptedUploadText,
            Map<OwnedObjectName, SAArticle> articlesMap) {
        this.oname = OwnedObjectName.getInstance(ownerName, localName);
        this.scriptedUploadText = scriptedUploadText;
        this.articlesMap = articlesMap;
    }
}
