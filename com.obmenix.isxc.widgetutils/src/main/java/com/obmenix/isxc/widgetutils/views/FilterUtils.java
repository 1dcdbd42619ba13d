package com.obmenix.isxc.widgetutils.views;

import com.obmenix.isxc.widgetutils.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Boolean substring filter. OR binds loosest, AND tighter, and NOT applies to the single term
 * after it. There are no parentheses.
 */
public final class FilterUtils {
    private FilterUtils() {

    }

    /*
     * ENGLISH ONLY LITERALS - NOT NLS ENABLED
     * THIS IS SUPPORT CODE FOR EXPRESSION EVALUATION LOGIC
     * TRANSLATED OPERATORS ARE CONVERTED BACK TO THIS ENGLISH FORM TO PERFORM STRING COMPARISONS
     */

    public static final String AND_NOT = "AND NOT";
    public static final String NOT = "NOT";
    public static final String OR = "OR";
    public static final String AND = "AND";
    /**
     * Each operator regex needs whitespace on both sides, so operators act only as upper-case
     * whole words with spaces around them.
     */
    public static final String SPACES = "\\s+";
    public static final String AND_SPACE_REGEX = SPACES + AND + SPACES;
    public static final String OR_SPACE_REGEX = SPACES + OR + SPACES;
    public static final String NOT_SPACE_REGEX = SPACES + NOT + SPACES;
    public static final String AND_NOT_SPACE_REGEX = SPACES + AND_NOT + SPACES;

    /**
     * Given the label for an item and the filter text, determines if the item should be included in the set by a filter viewer
     *
     * @param label
     *        the label of the item
     * @param filterText
     *        the text used to determine if the label should be included
     * @return <code>true</code> if the filterText exists in the label and should be added, <code>false</code> otherwise
     */
    public static boolean compare(String label, String filterText) {
        // The leading space lets a NOT at the very start match NOT_SPACE_REGEX, which needs
        // whitespace before it.
        String filterTextEnglish = " " + convertToEnglish(filterText);

        // Example: "a NOT b" becomes " a AND NOT b", which splits into " a" and "NOT b". The label
        // must then contain "a" and not contain "b".
        String filterWithAndNots = filterTextEnglish.replaceAll(NOT_SPACE_REGEX, " " + AND_NOT + " ");
        /*
         * The expression is true if any of its OR terms is true.
         */

        boolean orResult = false;
        List<Boolean> andResults = new ArrayList<Boolean>();
        String[] orTerms = filterWithAndNots.split(OR_SPACE_REGEX);

        for (String orTerm : orTerms) {
            String[] andTerms = orTerm.split(AND_SPACE_REGEX);
            /*
             * An OR term is true only if all of its AND terms are true.
             */
            boolean andResult = true;

            for (String andTerm : andTerms) {
                if (!andTerm.isEmpty()) {
                    if (andTerm.startsWith(NOT + " ")) {
                        andTerm = andTerm.substring(NOT.length());
                        andResult &= !label.toLowerCase().contains(andTerm.trim().toLowerCase());
                    } else {
                        // Case-insensitive substring test. A blank term trims to "" and so matches
                        // every label, which is why a blank filter keeps everything.
                        andResult &= label.toLowerCase().contains(andTerm.trim().toLowerCase());
                    }
                }
            }

            andResults.add(andResult);
        }

        for (Boolean andResult : andResults) {
            orResult |= andResult;
        }

        return orResult;
    }

    /**
     * Convert the given code from a translated term to an English term by replacing the translated AND, OR and NOT
     * operators with their English form.
     *
     * @param translated
     *        the code to translate to English
     * @return an equivalent English term
     */
    public static String convertToEnglish(String translated) {
        String result = translated;

        // The Messages values are used as regular expressions. AND is replaced first, then OR,
        // then NOT.
        result = result.replaceAll(Messages.AND, AND);
        result = result.replaceAll(Messages.OR, OR);
        result = result.replaceAll(Messages.NOT, NOT);

        return result;
    }

}
