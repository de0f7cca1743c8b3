/*
 * Masks listed offensive words and phrases by replacing each of their non-whitespace characters
 * with an asterisk. The static initializer sorts the word list longest first and compiles one
 * case-insensitive pattern per entry. Each pattern is bounded so that it cannot match inside a
 * longer run of letters or digits. censor applies every pattern in that order to the running
 * result. censorChat leaves the name of a leading slash command untouched and censors only its
 * arguments. PATTERNS is built once at class load and shared by every call.
 */
package app.hud;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Being abstract, the class cannot be instantiated directly; all use goes through its static
 * methods.
 */
public abstract class ProfanityFilter {

    /**
     * Holds one pattern per entry, longest entry first; censor applies them in exactly this index
     * order.
     */
    public static final Pattern[] PATTERNS;

    static {
        // Entries include plain ASCII text and escaped non-ASCII text. Because Pattern.quote keeps
        // spaces literal, a multi-word entry matches only with exactly one space between its
        // parts, not two spaces or a tab.
        String[] words = new String[] {
            "motherfucker",
            "mother fucker",
            "motherfukker",
            "mothafucka",
            "fuck your mother",
            "fuck your mom",
            "fuck your father",
            "fuck your sister",
            "fuck u mother",
            "fuck u father",
            "fuck u sister",
            "fuckyou",
            "fucking",
            "fucked",
            "fucker",
            "fuck u",
            "fuk u",
            "fck u",
            "asshole",
            "a55hole",
            "dumbass",
            "shithead",
            "bullshit",
            "bastard",
            "bitch",
            "whore",
            "slut",
            "pussy",
            "nigga",
            "nigger",
            "niggaz",
            "cunt",
            "dick",
            "cock",
            "piss",
            "shit",
            "fuck",
            "fuk",
            "fck",
            "fuq",
            "ass",
            "kirom ba dayket",
            "kirom ba daykit",
            "kirom ba daiket",
            "kirom ba daikit",
            "kirom ba bawket",
            "kirom ba bawkit",
            "kirom ba xushket",
            "kirom ba xushkit",
            "kirom ba xoshket",
            "kirom ba xoshkit",
            "kirom ba kakket",
            "kirom ba kakit",
            "biquxe ba dayket",
            "biquxe ba daykit",
            "biquxim ba dayket",
            "biquxim ba daykit",
            "biquxe ba bawket",
            "biquxe ba bawkit",
            "biquxe ba xushket",
            "biquxe ba xushkit",
            "fuck dayket",
            "fuck daykit",
            "fuck daiket",
            "fuck daikit",
            "fuck bawket",
            "fuck bawkit",
            "fuck xushket",
            "fuck xushkit",
            "fuck xoshket",
            "fuck xoshkit",
            "dayket biqux",
            "daykit biqux",
            "daiket biqux",
            "daikit biqux",
            "bawket biqux",
            "bawkit biqux",
            "xushket biqux",
            "xushkit biqux",
            "biquxedari",
            "biquxedary",
            "biquxeni",
            "biquxenim",
            "biquxim",
            "biquxem",
            "biquxe",
            "biqux",
            "dayket",
            "daykit",
            "daykat",
            "daiket",
            "daikit",
            "daikat",
            "dayeket",
            "dayekit",
            "dayeke",
            "dayikmin",
            "daykmin",
            "daykim",
            "daikim",
            "bawket",
            "bawkit",
            "bawkat",
            "bawkim",
            "bawkmin",
            "xushket",
            "xushkit",
            "xushkat",
            "xoshket",
            "xoshkit",
            "xhushket",
            "xhushkit",
            "khushket",
            "khushkit",
            "xushkim",
            "kakket",
            "kaket",
            "kakit",
            "kakim",
            "neneit",
            "neneet",
            "neneke",
            "mamet",
            "mamit",
            "mameke",
            "serqun",
            "serkun",
            "serkir",
            "daqunim",
            "daqunet",
            "pequnim",
            "kirom",
            "kirow",
            "kiret",
            "kirit",
            "kireke",
            "kuseke",
            "kusit",
            "kuset",
            "kysit",
            "kyset",
            "qunet",
            "qunit",
            "kunet",
            "kunit",
            "guhet",
            "guhit",
            "gohet",
            "gohit",
            "gudaz",
            "sekol",
            "sekoli",
            "zebn",
            "zibn",
            "kirim",
            "kirm",
            "qunm",
            "kus",
            "kys",
            "kis",
            "qun",
            "kun",
            "guh",
            "goh",
            "kir",
            "qir",
            "leq",
            "\u06a9\u06cc\u0631\u0645 \u0628\u06d5 \u062f\u0627\u0648\u06a9\u06d5\u062a",
            "\u06a9\u06cc\u0631\u0645 \u0628\u06d5 \u062f\u0627\u064a\u06a9\u06d5\u062a",
            "\u06a9\u06cc\u0631\u0645 \u0628\u0647 \u062f\u0627\u064a\u06a9\u062a",
            "\u06a9\u06cc\u0631\u0645 \u0628\u06d5 \u062f\u0627\u064a\u06a9\u062a",
            "\u06a9\u06cc\u0631\u0645 \u0628\u06d5 \u0628\u0627\u0648\u06a9\u06d5\u062a",
            "\u06a9\u06cc\u0631\u0645 \u0628\u06d5 \u0628\u0627\u0648\u06a9\u062a",
            "\u06a9\u06cc\u0631\u0645 \u0628\u06d5 \u062e\u0648\u0634\u06a9\u06d5\u062a",
            "\u06a9\u06cc\u0631\u0645 \u0628\u06d5 \u062e\u0648\u0634\u06a9\u062a",
            "\u06a9\u06cc\u0631\u0645 \u0628\u0647 \u062e\u0648\u0634\u06a9\u062a",
            "\u0628\u06cc\u06a9\u06c6 \u0628\u06d5 \u062f\u0627\u064a\u06a9\u06d5\u062a",
            "\u0628\u06cc\u06a9\u0648 \u0628\u06d5 \u062f\u0627\u064a\u06a9\u06d5\u062a",
            "\u0628\u06cc\u06a9\u06c6 \u0628\u06d5 \u062f\u0627\u064a\u06a9\u062a",
            "\u0628\u06cc\u06a9\u0648 \u0628\u06d5 \u062f\u0627\u064a\u06a9\u062a",
            "\u062f\u0627\u064a\u06a9\u06d5\u062a \u0628\u06cc\u06a9\u06c6",
            "\u062f\u0627\u064a\u06a9\u062a \u0628\u06cc\u06a9\u06c6",
            "\u062f\u0627\u064a\u0643\u06d5\u062a \u0628\u06cc\u06a9\u0648",
            "\u062f\u0627\u064a\u06a9\u062a \u0628\u06cc\u06a9\u0648",
            "\u0628\u0627\u0648\u06a9\u06d5\u062a \u0628\u06cc\u06a9\u06c6",
            "\u0628\u0627\u0648\u06a9\u062a \u0628\u06cc\u06a9\u06c6",
            "\u062e\u0648\u0634\u06a9\u06d5\u062a \u0628\u06cc\u06a9\u06c6",
            "\u062e\u0648\u0634\u06a9\u062a \u0628\u06cc\u06a9\u06c6",
            "\u062f\u0627\u064a\u06a9\u06d5\u062a",
            "\u062f\u0627\u064a\u0643\u06d5\u062a",
            "\u062f\u0627\u064a\u06a9\u062a",
            "\u062f\u0627\u064a\u0643\u062a",
            "\u062f\u0627\u064a\u0643\u06d5",
            "\u062f\u0627\u064a\u06a9\u06d5",
            "\u0628\u0627\u0648\u06a9\u06d5\u062a",
            "\u0628\u0627\u0648\u0643\u06d5\u062a",
            "\u0628\u0627\u0648\u06a9\u062a",
            "\u0628\u0627\u0648\u0643\u062a",
            "\u062e\u0648\u0634\u06a9\u06d5\u062a",
            "\u062e\u0648\u0634\u0643\u06d5\u062a",
            "\u062e\u0648\u0634\u06a9\u062a",
            "\u062e\u0648\u0634\u0643\u062a",
            "\u06a9\u0627\u06a9\u06d5\u062a",
            "\u0643\u0627\u0643\u06d5\u062a",
            "\u06a9\u0627\u06a9\u062a",
            "\u0643\u0627\u0643\u062a",
            "\u0646\u06d5\u0646\u06d5\u062a",
            "\u0646\u06d5\u0646\u06d5\u06cc\u062a",
            "\u0645\u0627\u0645\u06d5\u062a",
            "\u0628\u06cc\u06a9\u06c6\u0634\u0645",
            "\u0628\u06cc\u06a9\u0648\u0634\u0645",
            "\u0628\u06cc\u06a9\u06c6",
            "\u0628\u064a\u06a9\u0648",
            "\u0628\u06cc\u06a9\u0648",
            "\u06a9\u06cc\u0631\u0645",
            "\u0643\u064a\u0631\u0645",
            "\u06a9\u06cc\u0631\u06cc",
            "\u0643\u064a\u0631\u064a",
            "\u06a9\u0648\u0633\u06d5",
            "\u0643\u0648\u0633\u06d5",
            "\u0642\u0648\u0646\u06d5",
            "\u06af\u0648\u06d5\u062a",
            "\u06af\u0648\u0647\u062a",
            "\u06af\u0648\u062f\u0627\u0632",
            "\u0633\u06cc\u06a9\u06c6\u06b5",
            "\u0633\u064a\u0643\u0648\u0644",
            "\u0642\u0648\u0646",
            "\u06a9\u0648\u0633",
            "\u0643\u0648\u0633",
            "\u06a9\u06cc\u0631",
            "\u0643\u064a\u0631",
            "\u06af\u0648\u0647",
            "\u06af\u0648\u06d5",
            "\u0644\u06d5 \u0642\u0648\u0632\u06cc \u062f\u0627\u06a9\u062a \u0628\u0645",
            "\u0642\u0648\u0632\u06cc \u062e\u0648\u0634\u06a9\u062a",
            "\u0628\u0627\u0628\u062a \u0628\u06af\u06ce\u0645",
            "\u062f\u0627\u06a9\u062a \u0628\u06af\u06ce\u0645",
            "\u067e\u0644\u06a9 \u062d\u06cc\u0632",
            "\u0642\u0648\u0646\u062f\u06d5\u0631",
            "\u06af\u0627\u0646\u062f\u0627\u0631",
            "\u0642\u062d\u067e\u06d5",
            "\u0642\u0639\u067e\u06d5",
            "\u062e\u0648\u06ce\u0631\u06cc",
            "\u0628\u062a\u06af\u06ce\u0645",
            "\u0628\u0645\u06af\u06ce",
            "\u062d\u06cc\u0632",
            "\u067e\u0644\u06a9",
            "\u06af\u0627\u0646",
            "\u0642\u0648\u0632"
        };

        // Longest entries first, so whole phrases are masked before their parts.
        String[] sorted = words.clone();
        // Order matters for two-word entries whose first word is also an entry. If the single word
        // ran first, it would become asterisks, the phrase pattern would then fail, and the second
        // word would stay visible. Arrays.sort on objects is stable, so entries of equal length
        // keep their list order.
        Arrays.sort(sorted, Comparator.comparingInt(new LengthFunction()).reversed());

        PATTERNS = new Pattern[sorted.length];

        for (int i = 0; i < sorted.length; i++) {
            // Pattern.quote makes any regex metacharacters in the entry match literally.
            String word = sorted[i];

            // Match only where no letter or digit touches the word on either side.
            String pattern =
                    "(?<![\\p{L}\\p{N}])"
                            + Pattern.quote(word)
                            + "(?![\\p{L}\\p{N}])";

            // Only letters and digits count as neighbours, so punctuation, underscores and
            // whitespace all act as edges. An entry followed by an exclamation mark still matches;
            // one followed by a digit does not. CASE_INSENSITIVE alone folds only US-ASCII case,
            // and UNICODE_CASE extends folding to other scripts.
            PATTERNS[i] =
                    Pattern.compile(
                            pattern,
                            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE
                    );
        }
    }

    public static String censor(String input) {
        // Null and empty input are returned as they are, without touching the patterns.
        if (input == null || input.isEmpty()) {
            return input;
        }

        // Each pattern runs on the output of the one before it, so masks build up and later
        // patterns see the asterisks.
        String output = input;

        for (Pattern pattern : PATTERNS) {
            Matcher matcher = pattern.matcher(output);

            // The probe avoids building a buffer and a new string for each pattern that has no
            // match.
            if (!matcher.find()) {
                continue;
            }

            StringBuffer buffer = new StringBuffer();
            // The probe find moved the matcher past the first match. Without reset,
            // appendReplacement would copy that first match unmasked.
            matcher.reset();

            while (matcher.find()) {
                String matched = matcher.group();
                StringBuilder replacement =
                            new StringBuilder(matched.length());

                // The loop steps by code point, so a character stored as a surrogate pair becomes
                // one asterisk, and the masked text can be shorter in chars than the match.
                int cursor = 0;

                // Mask every character except whitespace.
                while (cursor < matched.length()) {
                    int codePoint =
                                matched.codePointAt(cursor);

                    // Whitespace is kept, so a matched phrase of three letters, a space and two
                    // letters becomes three asterisks, a space and two asterisks.
                    if (Character.isWhitespace(codePoint)) {
                        replacement.appendCodePoint(codePoint);
                    } else {
                        replacement.append('*');
                    }

                    cursor +=
                                Character.charCount(codePoint);
                }

                // quoteReplacement escapes any dollar sign or backslash, so the mask is inserted
                // literally and never read as a group reference.
                matcher.appendReplacement(
                            buffer,
                            Matcher.quoteReplacement(replacement.toString())
                    );
            }

            // Copies the text after the last match; without it the tail of the string would be
            // lost.
            matcher.appendTail(buffer);
            output = buffer.toString();
        }

        return output;
    }

    public static String censorChat(String message) {
        if (message == null || message.isEmpty()) {
            return message;
        }

        // Commands keep their name; only the arguments are censored.
        if (message.startsWith("/")) {
            int space = message.indexOf(' ');

            // A command with no space, only its name, is returned with nothing censored.
            if (space < 0) {
                return message;
            }

            // The first space stays with the command part, and everything after it, further spaces
            // included, goes through censor. For "/me says hi" the result is "/me " followed by
            // censor("says hi").
            return new StringBuilder(message.substring(0, space + 1))
                            .append(censor(message.substring(space + 1)))
                            .toString();
        }

        // Any message not starting with a slash, including one with a space before the slash, is
        // censored whole.
        return censor(message);
    }
}
