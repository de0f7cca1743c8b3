package app.hud;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class KurdishTransliterator {

    public static final Pattern TOKEN_PATTERN = Pattern.compile(
            "(\\{[0-9A-Fa-f]{6}\\})|(/[A-Za-z0-9_]+)|(\\$\\d+(?:[.,]\\d+)*)|([A-Za-z]+(?:_[A-Za-z0-9]+)+)|([A-Za-zÇçŞşÊêÎîÛûÜüḦḧẌẍ]+(?:[0-9]+[A-Za-zÇçŞşÊêÎîÛûÜüḦḧẌẍ]+)*)|(\\d+(?:[.,]\\d+)?)|(\\s+)|(.)",
            Pattern.UNICODE_CASE);
    public static final LinkedHashMap<String, String> WORD_MAP = new LinkedHashMap<>();
    public static final LinkedHashMap<String, String> FIXED_MAP = new LinkedHashMap<>();
    public static final ArrayList<Pattern> PHRASE_PATTERNS = new ArrayList<>();
    public static final ArrayList<String> PHRASE_REPLACEMENTS = new ArrayList<>();
    public static final HashSet<String> ENGLISH_WORDS = new HashSet<>();

    public static void putFixed(String latin, String kurdish) {
        String key = latin.toLowerCase(Locale.ROOT);
        FIXED_MAP.put(key, kurdish);
    }

    public static String transliterate(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        if (hasArabicScript(text)) {
            return applyBidiMark(text);
        }
        if (!hasLatinLetter(text)) {
            return text;
        }
        if (text.indexOf('\n') >= 0) {
            String[] lines = text.split("\n", -1);
            StringBuilder builder = new StringBuilder(text.length() * 2);
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    builder.append('\n');
                }
                builder.append(applyBidiMark(transliterateSegment(lines[i])));
            }
            return builder.toString();
        }
        return applyBidiMark(transliterateSegment(text));
    }

    public static String transliterateSegment(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        String input = text;
        for (int i = 0; i < PHRASE_PATTERNS.size(); i++) {
            Matcher phraseMatcher = PHRASE_PATTERNS.get(i).matcher(input);
            if (phraseMatcher.find()) {
                input = phraseMatcher.replaceAll(Matcher.quoteReplacement(PHRASE_REPLACEMENTS.get(i)));
            }
        }
        boolean phraseApplied = !input.equals(text);
        // A phrase that only recapitalises Latin words, such as a brand name, is no sign of Kurdish.
        phraseApplied = phraseApplied && !input.equalsIgnoreCase(text);
        int kurdishHits = phraseApplied ? 2 : 0;
        int fixedHits = 0;
        int englishHits = 0;
        Matcher scanner = TOKEN_PATTERN.matcher(input);
        while (scanner.find()) {
            String word = scanner.group(5);
            if (word == null || word.length() < 2) {
                continue;
            }
            String key = word.toLowerCase(Locale.ROOT);
            if (WORD_MAP.containsKey(key) || hasKurdishLetter(word)) {
                kurdishHits++;
            } else if (FIXED_MAP.containsKey(key)) {
                fixedHits++;
            } else if (ENGLISH_WORDS.contains(key)) {
                englishHits++;
            }
        }
        // Only convert free words when the line looks more like romanized Kurdish than English
        int kurdishScore = kurdishHits * 2 + fixedHits;
        boolean convert = kurdishHits > 0
                && kurdishScore >= 2
                && (kurdishHits >= 2
                || englishHits == 0
                || kurdishScore > englishHits);
        StringBuilder builder = new StringBuilder(input.length() * 2);
        scanner.reset();
        while (scanner.find()) {
            String colorToken = scanner.group(1);
            String slashToken = scanner.group(2);
            String dollarToken = scanner.group(3);
            String identifier = scanner.group(4);
            String word = scanner.group(5);
            String number = scanner.group(6);
            String whitespace = scanner.group(7);
            String other = scanner.group(8);
            if (colorToken != null) {
                builder.append(colorToken);
            } else if (slashToken != null) {
                builder.append(slashToken);
            } else if (dollarToken != null) {
                builder.append(dollarToken);
            } else if (identifier != null) {
                builder.append(identifier);
            } else if (number != null) {
                builder.append(number);
            } else if (whitespace != null) {
                builder.append(whitespace);
            } else if (other != null) {
                builder.append(other);
            } else if (word != null) {
                String key = word.toLowerCase(Locale.ROOT);
                String kurdish = WORD_MAP.get(key);
                if (kurdish != null) {
                    builder.append(kurdish);
                } else if (hasKurdishLetter(word)) {
                    builder.append(latinToKurdish(key));
                } else if (convert) {
                    if (word.length() == 1) {
                        String fixed = FIXED_MAP.get(key);
                        if (fixed != null && Character.isLowerCase(word.charAt(0))) {
                            builder.append(fixed);
                        } else {
                            builder.append(word);
                        }
                    } else {
                        boolean isAcronym = false;
                        for (int i = 0; i < word.length(); i++) {
                            char symbol = word.charAt(i);
                            if (!Character.isLetter(symbol)) {
                                continue;
                            }
                            if (Character.isUpperCase(symbol)) {
                                isAcronym = true;
                            } else {
                                isAcronym = false;
                                break;
                            }
                        }
                        if (isAcronym) {
                            builder.append(word);
                        } else {
                            String fixed = FIXED_MAP.get(key);
                            if (fixed != null) {
                                builder.append(fixed);
                            } else if (ENGLISH_WORDS.contains(key)) {
                                builder.append(word);
                            } else {
                                builder.append(latinToKurdish(key));
                            }
                        }
                    }
                } else {
                    builder.append(word);
                }
            }
        }
        return builder.toString();
    }

    public static boolean hasArabicScript(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        int i = 0;
        while (i < text.length()) {
            int ch = text.codePointAt(i);
            if ((ch >= 0x0600 && ch <= 0x06FF)
                    || (ch >= 0x0750 && ch <= 0x077F)
                    || (ch >= 0x08A0 && ch <= 0x08FF)
                    || (ch >= 0xFB50 && ch <= 0xFDFF)
                    || (ch >= 0xFE70 && ch <= 0xFEFF)) {
                return true;
            }
            i += Character.charCount(ch);
        }
        return false;
    }

    public static boolean hasKurdishLetter(String word) {
        for (int i = 0; i < word.length(); i++) {
            char ch = word.charAt(i);
            if (ch == 'ê' || ch == 'Ê' || ch == 'î' || ch == 'Î'
                    || ch == 'û' || ch == 'Û' || ch == 'ş' || ch == 'Ş'
                    || ch == 'ç' || ch == 'Ç' || ch == 'ḧ' || ch == 'Ḧ'
                    || ch == 'ẍ' || ch == 'Ẍ' || ch == 'ü' || ch == 'Ü') {
                return true;
            }
        }
        return false;
    }

    public static boolean hasLatinLetter(String text) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')
                    || ch == 'Ç' || ch == 'ç' || ch == 'Ş' || ch == 'ş'
                    || ch == 'Ê' || ch == 'ê' || ch == 'Î' || ch == 'î'
                    || ch == 'Û' || ch == 'û' || ch == 'Ḧ' || ch == 'ḧ') {
                return true;
            }
        }
        return false;
    }

    private static final char LRM = '\u200e';

    // Prefixes a left-to-right mark to Arabic-script text that also contains Latin letters or digits
    public static String applyBidiMark(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        if (text.charAt(0) == LRM || !hasArabicScript(text)) {
            return text;
        }
        boolean needMark = hasLatinLetter(text);
        if (!needMark) {
            for (int i = 0; i < text.length(); i++) {
                if (Character.isDigit(text.charAt(i))) {
                    needMark = true;
                    break;
                }
            }
        }
        return needMark ? LRM + text : text;
    }

    public static String latinToKurdish(String word) {
        // Digraphs are first collapsed into control-character placeholders
        String text = word;
        text = text.replace("sh", "\u0001");
        text = text.replace("ch", "\u0002");
        text = text.replace("zh", "\u0003");
        text = text.replace("gh", "\u0004");
        text = text.replace("kh", "\u0005");
        text = text.replace("ck", "\u0014");
        text = text.replace("ll", "\u0006");
        text = text.replace("rr", "\u0007");
        text = text.replace("aa", "\u0010");
        text = text.replace("ee", "\u0011");
        text = text.replace("oo", "\u0012");
        text = text.replace("uu", "\u0013");
        text = text.replace("ou", "\u0013");
        text = text.replace("û", "\u0013");
        text = text.replace("î", "\u000B");
        text = text.replace("ê", "\f");
        text = text.replace("ḧ", "\u000E");
        text = text.replace("ẍ", "\u000F");

        StringBuilder builder = new StringBuilder(text.length() * 2);
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            boolean first = (i == 0);
            boolean last = (i == length - 1);
            switch (ch) {
                case '\u0001':
                    builder.append('ش');
                    break;
                case '\u0002':
                    builder.append('چ');
                    break;
                case '\u0003':
                    builder.append('ژ');
                    break;
                case '\u0004':
                    builder.append('غ');
                    break;
                case '\u0005':
                    builder.append('خ');
                    break;
                case '\u0006':
                    builder.append('ڵ');
                    break;
                case '\u0007':
                    builder.append('ڕ');
                    break;
                case '\u000E':
                    builder.append('ح');
                    break;
                case '\u000F':
                    builder.append('غ');
                    break;
                case '\u0010':
                    builder.append(first ? "ئا" : "ا");
                    break;
                case '\u0011':
                    builder.append(first ? "ئی" : "ی");
                    break;
                case '\u0012':
                    builder.append(first ? "ئۆ" : "ۆ");
                    break;
                case '\u0013':
                    builder.append(first ? "ئوو" : "وو");
                    break;
                case '\u0014':
                    builder.append('ک');
                    break;
                case '\u000B':
                    builder.append(first ? "ئی" : "ی");
                    break;
                case '\f':
                    builder.append(first ? "ئێ" : "ێ");
                    break;
                case 'u':
                    if (first) {
                        builder.append("ئو");
                    } else {
                        builder.append('و');
                    }
                    break;
                case 'i':
                    if (first) {
                        builder.append("ئی");
                    } else {
                        builder.append('ی');
                    }
                    break;
                case 'e':
                    if (first) {
                        builder.append("ئێ");
                    } else {
                        builder.append('ێ');
                    }
                    break;
                case 'a':
                    if (first) {
                        builder.append("ئە");
                    } else if (last) {
                        builder.append('ە');
                    } else {
                        builder.append('ا');
                    }
                    break;
                case 'o':
                    if (first) {
                        builder.append("ئۆ");
                    } else {
                        builder.append('ۆ');
                    }
                    break;
                case 'w':
                    builder.append('و');
                    break;
                case 'y':
                    builder.append('ی');
                    break;
                case 'k':
                    builder.append('ک');
                    break;
                case 'g':
                    builder.append('گ');
                    break;
                case 'd':
                    builder.append('د');
                    break;
                case 't':
                    builder.append('ت');
                    break;
                case 'r':
                    builder.append('ر');
                    break;
                case 'z':
                    builder.append('ز');
                    break;
                case 's':
                    builder.append('س');
                    break;
                case 'ş':
                    builder.append('ش');
                    break;
                case 'h':
                    builder.append('ه');
                    break;
                case 'n':
                    builder.append('ن');
                    break;
                case 'l':
                    builder.append('ل');
                    break;
                case 'q':
                    builder.append('ق');
                    break;
                case 'f':
                    builder.append('ف');
                    break;
                case 'x':
                    builder.append('خ');
                    break;
                case '3':
                    builder.append('ع');
                    break;
                case '7':
                    builder.append('ح');
                    break;
                case 'p':
                    builder.append('پ');
                    break;
                case 'b':
                    builder.append('ب');
                    break;
                case 'm':
                    builder.append('م');
                    break;
                case 'j':
                    builder.append('ج');
                    break;
                case 'c':
                    builder.append('ک');
                    break;
                case 'v':
                    builder.append('ڤ');
                    break;
                case 'ç':
                    builder.append('چ');
                    break;
                case 'ü':
                    if (first) {
                        builder.append("ئو");
                    } else {
                        builder.append('و');
                    }
                    break;
                default:
                    builder.append(ch);
                    break;
            }
        }
        return builder.toString();
    }

    public static void addPhrase(String latin, String kurdish) {
        Pattern pattern = Pattern.compile("(?i)\\b" + Pattern.quote(latin) + "\\b");
        PHRASE_PATTERNS.add(pattern);
        PHRASE_REPLACEMENTS.add(kurdish);
    }

    public static void addWord(String latin, String kurdish) {
        if (latin.isEmpty() || kurdish.isEmpty()) {
            return;
        }
        String key = latin.toLowerCase(Locale.ROOT);
        WORD_MAP.put(key, kurdish);
    }

    static {
        addPhrase("ba sarkawtuy", "بە سەرکەوتوویی");
        addPhrase("labar away", "لەبەر ئەوەی");
        addPhrase("zyad kra", "زیاد کرا");
        addPhrase("naxosh xana", "نەخۆشخانە");
        addPhrase("band krawa", "بەند کراوە");
        addPhrase("ban kra", "بان کرا");
        addPhrase("ban bu", "بان بوو");
        addPhrase("jam rash", "جام ڕەش");
        addPhrase("master card", "ماستەر کارد");
        addPhrase("be za7amt", "بێ زەحمەت");
        addPhrase("war grt", "وەرگرت");
        addPhrase("save zona", "سەیڤ زۆن");
        addPhrase("xala 7ali", "خاڵە حاڵی");
        addPhrase("zor bash", "زۆر باش");
        addPhrase("chuna zhurawa", "چوونە ژوورەوە");
        addPhrase("chwna zhurawa", "چوونە ژوورەوە");
        addPhrase("to hatyia zhurawa weku admin level", "تۆ هاتییە ژوورەوە وەک ئاستی ئەدمین");
        addPhrase("to hatyia zhurawa weku helper", "تۆ هاتییە ژوورەوە وەک هێڵپەر");
        addPhrase("to hatyia zhurawa weku donator", "تۆ هاتییە ژوورەوە وەک دۆنەیتەر");
        addPhrase("to hatyia zhurawa weku level", "تۆ هاتییە ژوورەوە وەک ئاستی");
        addPhrase("hatyia zhurawa", "هاتییە ژوورەوە");
        addPhrase("hatya zhurawa", "هاتییە ژوورەوە");
        addPhrase("hatite zhurawa", "هاتیتە ژوورەوە");
        addPhrase("baxerbeytawa bo", "بەخێربێتەوە بۆ");
        addPhrase("baxerbey tawa", "بەخێربێتەوە");
        addPhrase("baxerbeytawa", "بەخێربێتەوە");
        addPhrase("weku level", "وەک ئاستی");
        addPhrase("wa levlet", "وەک ئاستی");
        addPhrase("driver kurdi", "Driver Kurdi");
        addPhrase("fivem mobile", "Fivem Mobile");

        addWord("slaw", "سڵاو");
        addWord("slav", "سڵاو");

        addWord("chony", "چۆنی");
        addWord("choni", "چۆنی");
        addWord("chonit", "چۆنیت");

        addWord("bash", "باش");
        addWord("basha", "باشە");
        addWord("bashm", "باشم");
        addWord("bashi", "باشی");
        addWord("bashit", "باشیت");

        addWord("supas", "سوپاس");
        addWord("sopas", "سوپاس");
        addWord("supast", "سوپاست");

        addWord("kaka", "کاکە");
        addWord("kak", "کاک");

        addWord("gyan", "گیان");
        addWord("gian", "گیان");

        addWord("hawal", "هەواڵ");
        addWord("hawre", "هاوڕێ");
        addWord("hawrekat", "هاوڕێکەت");
        addWord("brader", "برادەر");
        addWord("bale", "بەڵێ");
        addWord("naxer", "نەخێر");
        addWord("nazanm", "نازانم");
        addWord("zanm", "زانم");
        addWord("wara", "وەرە");
        addWord("warawa", "وەرەوە");
        addWord("bochi", "بۆچی");
        addWord("chia", "چییە");
        addWord("chiya", "چییە");
        addWord("chi", "چی");
        addWord("kwe", "کوێ");
        addWord("lakwe", "لەکوێ");
        addWord("ere", "ئێرە");
        addWord("emro", "ئەمڕۆ");
        addWord("emshaw", "ئەمشەو");
        addWord("sbay", "سبەی");
        addWord("dwene", "دوێنێ");

        addWord("baxer", "بەخێر");
        addWord("bexer", "بەخێر");
        addWord("baxerbeyt", "بەخێربێت");
        addWord("baxerbey", "بەخێربێی");
        addWord("baxerben", "بەخێربێن");
        addWord("baxerbeytawa", "بەخێربێتەوە");
        addWord("baxerhati", "بەخێرهاتی");
        addWord("hatya", "هاتییە");
        addWord("hatyia", "هاتییە");
        addWord("hatite", "هاتیتە");
        addWord("weku", "وەک");
        addWord("wek", "وەک");
        addWord("levlet", "ئاست");

        addWord("mamosta", "مامۆستا");
        addWord("bram", "برام");
        addWord("aziz", "عەزیز");
        addWord("xoshm", "خۆشم");
        addWord("xosh", "خۆش");
        addWord("mn", "من");
        addWord("ema", "ئێمە");
        addWord("ewa", "ئێوە");
        addWord("awa", "ئەوە");
        addWord("ama", "ئەمە");
        addWord("amaya", "ئەمەیە");
        addWord("ew", "ئەو");
        addWord("em", "ئەم");

        addWord("natwani", "ناتوانی");
        addWord("natwany", "ناتوانی");
        addWord("natwanit", "ناتوانیت");
        addWord("natwane", "ناتوانێ");
        addWord("natwanin", "ناتوانین");

        addWord("datwani", "دەتوانی");
        addWord("datwany", "دەتوانی");
        addWord("datwanit", "دەتوانیت");
        addWord("datwann", "دەتوانن");
        addWord("datwane", "دەتوانێ");
        addWord("datwanin", "دەتوانین");
        addWord("datawet", "دەتەوێت");
        addWord("datawe", "دەتەوێ");
        addWord("damawet", "دەمەوێت");
        addWord("dabet", "دەبێت");
        addWord("dabe", "دەبێ");
        addWord("nabet", "نەبێت");
        addWord("bbet", "ببێت");
        addWord("bbe", "ببێ");

        addWord("bhenit", "بهێنیت");
        addWord("bhene", "بهێنە");
        addWord("bheni", "بهێنی");
        addWord("benit", "بێنیت");
        addWord("beni", "بێنی");
        addWord("bene", "بێنە");
        addWord("bbura", "ببوورە");
        addWord("bura", "بوورە");
        addWord("bnusa", "بنووسە");
        addWord("bnuse", "بنووسە");
        addWord("bkait", "بکەیت");
        addWord("bkay", "بکەیت");
        addWord("bka", "بکە");
        addWord("bkan", "بکەن");
        addWord("bkat", "بکات");
        addWord("bkain", "بکەین");
        addWord("bkawa", "بکەوە");
        addWord("bkayawa", "بکەیەوە");
        addWord("bkyawa", "بکەیەوە");
        addWord("bkrit", "بکڕیت");
        addWord("bkra", "بکڕە");

        addWord("krd", "کرد");
        addWord("krdwa", "کردووە");
        addWord("krdn", "کردن");
        addWord("krdnt", "کردنت");
        addWord("krdny", "کردنی");
        addWord("krdnawa", "کردنەوە");
        addWord("krdnaway", "کردنەوەی");

        addWord("kra", "کرا");
        addWord("krawa", "کراوە");
        addWord("krawakan", "کراوەکان");
        addWord("kray", "کرایت");

        addWord("kre", "کڕی");
        addWord("kreny", "کڕینی");
        addWord("kriny", "کڕینی");
        addWord("krin", "کڕین");
        addWord("krene", "کڕینی");
        addWord("krena", "کڕینە");

        addWord("froshtn", "فرۆشتن");
        addWord("froshtny", "فرۆشتنی");
        addWord("froshtni", "فرۆشتنی");
        addWord("frosht", "فرۆشت");
        addWord("bfrosha", "بفرۆشە");

        addWord("bro", "بڕۆ");
        addWord("broyta", "بڕۆیتە");
        addWord("broya", "بڕۆیە");
        addWord("braya", "بڕایە");
        addWord("bchi", "بچیت");
        addWord("bchit", "بچیت");
        addWord("hatna", "هاتنە");
        addWord("hatit", "هاتیت");
        addWord("hatin", "هاتن");
        addWord("hata", "هاتە");
        addWord("hena", "هێنا");
        addWord("henawa", "هێناوە");
        addWord("henany", "هێنانی");

        addWord("bwasta", "بوەستە");
        addWord("wasta", "وەستا");

        addWord("grt", "گرت");
        addWord("dabgret", "دابگرێت");
        addWord("wargrt", "وەرگرت");

        addWord("chwa", "چووە");
        addWord("chuna", "چوونە");
        addWord("chwna", "چوونە");

        addWord("bwa", "بووە");
        addWord("buya", "بوویە");
        addWord("haya", "هەیە");
        addWord("hayat", "هەیەت");
        addWord("habe", "هەبێ");
        addWord("habet", "هەبێت");
        addWord("nya", "نییە");
        addWord("nia", "نییە");
        addWord("niya", "نییە");
        addWord("nye", "نییە");
        addWord("nit", "نیت");
        addWord("nim", "نیم");
        addWord("nin", "نین");
        addWord("mawa", "ماوە");
        addWord("namawa", "نەماوە");
        addWord("maway", "ماوەی");

        addWord("dakre", "دەکرێ");
        addWord("dakret", "دەکرێت");
        addWord("nakre", "ناکرێ");
        addWord("nakret", "ناکرێت");
        addWord("dadret", "دادرێت");
        addWord("dadaxret", "دادەخرێت");
        addWord("dandrawa", "داندراوە");
        addWord("nardya", "ناردیە");
        addWord("nardn", "ناردن");
        addWord("nardni", "ناردنی");
        addWord("bneri", "بنێری");
        addWord("bnery", "بنێری");
        addWord("bnere", "بنێرە");
        addWord("bxwenawa", "بخوێنەوە");

        addWord("lekrdotawa", "لێکردۆتەوە");
        addWord("lenakrdotawa", "لێنەکردۆتەوە");
        addWord("lebkaytawa", "لێبکەیتەوە");

        addWord("chandwa", "چاندووە");
        addWord("chandni", "چاندنی");

        addWord("nak", "نەک");
        addWord("nawet", "ناوێت");
        addWord("mawet", "مەوێت");

        addWord("bakarhenan", "بەکارهێنان");
        addWord("bakarhenani", "بەکارهێنانی");
        addWord("bakarhenany", "بەکارهێنانی");
        addWord("bakar", "بەکار");

        addWord("komanda", "کۆماندە");
        addWord("commanda", "کۆماندە");
        addWord("comanda", "کۆماندە");

        addWord("chunka", "چونکە");
        addWord("chunke", "چونکە");

        addWord("para", "پارە");
        addWord("paray", "پارەی");
        addWord("parat", "پارەت");
        addWord("parakat", "پارەکەت");
        addWord("parayat", "پارەیەت");
        addWord("parayakai", "پارەیەکەی");
        addWord("parayaki", "پارەیەکی");

        addWord("pewist", "پێویست");
        addWord("pewistt", "پێویستت");
        addWord("pewista", "پێویستە");
        addWord("pewistit", "پێویستیت");
        addWord("prwsta", "پێویستە");
        addWord("hoy", "هۆی");
        addWord("bahoy", "بەهۆی");
        addWord("hokar", "هۆکار");
        addWord("hokarakan", "هۆکارەکان");
        addWord("hokarakanyana", "هۆکارەکانیان");
        addWord("nzik", "نزیک");
        addWord("nzika", "نزیکە");
        addWord("dur", "دوور");
        addWord("kasa", "کەسە");
        addWord("kasaka", "کەسەکە");
        addWord("kas", "کەس");
        addWord("brindar", "بریندار");
        addWord("brindara", "بریندارە");
        addWord("brindary", "برینداری");
        addWord("brindarit", "برینداریت");
        addWord("kalapcha", "کەلەپچە");
        addWord("kalabcha", "کەلەپچە");
        addWord("kalapchay", "کەلەپچەی");
        addWord("sarkawtu", "سەرکەوتوو");
        addWord("sarkawtuy", "سەرکەوتووی");
        addWord("sarkawtui", "سەرکەوتووی");
        addWord("sarkawtubuy", "سەرکەوتوو بوویت");
        addWord("mabast", "مەبەست");
        addWord("shwen", "شوێن");
        addWord("shwene", "شوێنی");
        addWord("shweni", "شوێنی");
        addWord("shwenay", "شوێنەی");
        addWord("shwena", "شوێنە");
        addWord("shwenakan", "شوێنەکان");
        addWord("shwenaka", "شوێنەکە");
        addWord("shwenakant", "شوێنەکانت");
        addWord("shwenakat", "شوێنەکەت");
        addWord("tawaw", "تەواو");
        addWord("tawawat", "تەواوت");
        addWord("tawawa", "تەواوە");
        addWord("esta", "ئێستا");
        addWord("estada", "ئێستادا");
        addWord("hazhmar", "هەژمار");
        addWord("hazhmart", "هەژمارت");
        addWord("hazhmarakt", "هەژمارەکەت");
        addWord("hazhmarakat", "هەژمارەکەت");
        addWord("zhur", "ژوور");
        addWord("zhury", "ژووری");
        addWord("zhurawa", "ژوورەوە");
        addWord("tkaya", "تکایە");
        addWord("wsha", "وشە");
        addWord("wshay", "وشەی");
        addWord("nheni", "نهێنی");

        addWord("dabney", "دابنێی");
        addWord("dabne", "دابنێ");

        addWord("banzin", "بەنزین");
        addWord("banzinxana", "بەنزینخانە");
        addWord("banzinxanaya", "بەنزینخانەیە");

        addWord("esha", "ئیشە");
        addWord("eshi", "ئیشی");
        addWord("eshakat", "ئیشەکەت");
        addWord("ish", "ئیش");
        addWord("nawakay", "ناوەکەی");
        addWord("nawy", "ناوی");
        addWord("zyatr", "زیاتر");
        addWord("ziatr", "زیاتر");
        addWord("zyatra", "زیاترە");
        addWord("kamtr", "کەمتر");
        addWord("kamtra", "کەمترە");

        addWord("zorawa", "زۆرەوە");
        addWord("zorz", "زۆرە");
        addWord("zor", "زۆر");
        addWord("zora", "زۆرە");
        addWord("yaxud", "یاخود");
        addWord("basar", "بەسەر");
        addWord("molaty", "مۆڵەتی");
        addWord("molat", "مۆڵەت");
        addWord("sayara", "سەیارە");
        addWord("sayaraya", "سەیارەیە");
        addWord("sayarakat", "سەیارەکەت");
        addWord("sayarat", "سەیارەت");
        addWord("sayarakani", "سەیارەکانی");
        addWord("siara", "سەیارە");
        addWord("siarakat", "سەیارەکەت");

        addWord("jory", "جۆری");
        addWord("jor", "جۆر");
        addWord("jora", "جۆرە");
        addWord("krey", "کرێی");
        addWord("nrx", "نرخ");
        addWord("nrxakan", "نرخەکان");
        addWord("nrxy", "نرخی");
        addWord("jzdan", "جزدان");
        addWord("mamalakan", "مامەڵەکان");
        addWord("mezhuy", "مێژووی");
        addWord("mezhu", "مێژوو");
        addWord("halbzhardn", "هەڵبژاردن");
        addWord("halbzhardakan", "هەڵبژاردەکان");
        addWord("darhenan", "دەرهێنان");
        addWord("danan", "دانان");
        addWord("daxstn", "داخستن");
        addWord("daxstni", "داخستنی");
        addWord("darchun", "دەرچوون");
        addWord("darchu", "دەرچوو");
        addWord("garanawa", "گەڕانەوە");
        addWord("drustkrdn", "دروستکردن");

        addWord("chak", "چاک");
        addWord("chaka", "چاکە");
        addWord("chakat", "چاکەت");

        addWord("dyari", "دیاری");
        addWord("dyary", "دیاری");
        addWord("diary", "دیاری");
        addWord("diarit", "دیاریت");
        addWord("dyarit", "دیاریت");
        addWord("dyarikrawa", "دیاریکراوە");
        addWord("enjaza", "ئینجازە");
        addWord("enjazay", "ئینجازەی");
        addWord("dawakrdny", "داواکردنی");

        addWord("dawakrdn", "داواکردن");
        addWord("tebini", "تێبینی");
        addWord("tamany", "تەمەنی");
        addWord("taman", "تەمەن");
        addWord("nafarakat", "نەفەرەکەت");
        addWord("chand", "چەند");
        addWord("chanda", "چەندە");
        addWord("ganm", "گەنم");
        addWord("ganmt", "گەنمت");
        addWord("xurma", "خورما");
        addWord("xurmat", "خورمات");
        addWord("xurmakan", "خورماکان");
        addWord("xulak", "خولەک");

        addWord("taku", "تاکو");
        addWord("zanyaryakan", "زانیارییەکان");
        addWord("zanyari", "زانیاری");
        addWord("dway", "دوای");
        addWord("dwatr", "دواتر");
        addWord("paywandi", "پەیوەندی");
        addWord("paywandit", "پەیوەندیت");
        addWord("pewa", "پێوە");
        addWord("pe", "پێ");
        addWord("pet", "پێت");
        addWord("zhmara", "ژمارە");
        addWord("zhmaray", "ژمارەی");
        addWord("zhmariak", "ژمارەیەک");
        addWord("boxot", "بۆ خۆت");
        addWord("xot", "خۆت");
        addWord("xom", "خۆم");
        addWord("agadar", "ئاگادار");
        addWord("agadary", "ئاگاداری");
        addWord("agadarba", "ئاگاداربە");
        addWord("hamawakt", "هەمووکات");
        addWord("hamukat", "هەمووکات");
        addWord("kameki", "کەمێکی");
        addWord("kamek", "کەمێک");
        addWord("ron", "ڕۆن");
        addWord("rony", "ڕۆنی");
        addWord("gorine", "گۆڕینی");
        addWord("gorin", "گۆڕین");
        addWord("bgora", "بگۆڕە");
        addWord("hich", "هیچ");
        addWord("eflas", "ئیفلاس");

        addWord("teda", "تێدا");
        addWord("pak", "پاک");
        addWord("paka", "پاکە");
        addWord("karmand", "کارمەند");
        addWord("karmandy", "کارمەندی");
        addWord("hawlati", "هاوڵاتی");
        addWord("barez", "بەڕێز");
        addWord("kati", "کاتی");
        addWord("katy", "کاتی");
        addWord("kateki", "کاتێکی");
        addWord("kat", "کات");
        addWord("asaye", "ئاسایی");

        addWord("har", "هەر");
        addWord("gar", "گەر");
        addWord("agar", "ئەگەر");
        addWord("yare", "یاری");
        addWord("lakaty", "لەکاتی");

        addWord("bamzwana", "بەم زووانە");
        addWord("bam", "بەم");
        addWord("zwana", "زووانە");
        addWord("wrdakare", "وردەکاری");
        addWord("wrdakari", "وردەکاری");
        addWord("bardast", "بەردەست");
        addWord("bardasta", "بەردەستە");
        addWord("hiway", "هیوای");
        addWord("hiwa", "هیوا");
        addWord("baxshy", "پەخشی");
        addWord("paxshy", "پەخشی");
        addWord("rudaw", "ڕووداو");
        addWord("karayw", "کارایەو");
        addWord("kara", "کارا");

        addWord("malakantan", "ماڵەکانتان");
        addWord("binar", "بینەر");
        addWord("banka", "بانکە");
        addWord("banq", "بانک");
        addWord("shar", "شار");
        addWord("xat", "خەت");
        addWord("nishan", "نیشان");
        addWord("gumany", "گومانی");
        addWord("guman", "گومان");
        addWord("lera", "لێرە");
        addWord("leray", "لێرەی");
        addWord("awlatr", "ئەولاتر");
        addWord("azad", "ئازاد");
        addWord("kotay", "کۆتای");
        addWord("kotayi", "کۆتایی");
        addWord("jantakat", "جانتاکەت");
        addWord("janta", "جانتا");
        addWord("saruy", "سەرووی");
        addWord("xwenakat", "خوێنەکەت");
        addWord("xwen", "خوێن");
        addWord("dctor", "دکتۆر");
        addWord("dctoray", "دکتۆرەی");
        addWord("dctorawa", "دکتۆرەوە");
        addWord("dktor", "دکتۆر");
        addWord("rega", "ڕێگا");
        addWord("regay", "ڕێگای");
        addWord("regaya", "ڕێگایە");
        addWord("charasar", "چارەسەر");
        addWord("charasary", "چارەسەری");
        addWord("kawtbu", "کەوتبوو");
        addWord("kawa", "کەوا");
        addWord("bare", "بەرە");
        addWord("naxosh", "نەخۆش");
        addWord("naxoshxana", "نەخۆشخانە");
        addWord("naxoshakat", "نەخۆشەکەت");
        addWord("mahash", "مەعاش");
        addWord("mahashakat", "مەعاشەکەت");
        addWord("zyad", "زیاد");
        addWord("hisaby", "حیسابی");
        addWord("hisab", "حیساب");
        addWord("bankit", "بانکیت");
        addWord("nwe", "نوێ");

        addWord("kon", "کۆن");
        addWord("tawan", "تاوان");
        addWord("tawanbar", "تاوانبار");
        addWord("bareky", "بارێکی");
        addWord("sjn", "سجن");
        addWord("xala", "خاڵە");
        addWord("za7amt", "زەحمەت");
        addWord("gull", "گوڵ");
        addWord("raqam", "ڕەقەم");
        addWord("mubail", "مۆبایل");
        addWord("mubailt", "مۆبایلت");
        addWord("skotar", "سکۆتەر");
        addWord("jutyar", "جوتیار");
        addWord("talabat", "تەڵەبات");
        addWord("xeray", "خێرای");
        addWord("xera", "خێرا");
        addWord("frini", "فڕینی");
        addWord("frin", "فڕین");
        addWord("darkay", "دەرکەی");
        addWord("lasar", "لەسەر");
        addWord("keshay", "کێشەی");
        addWord("kesha", "کێشە");
        addWord("sarpechi", "سەرپێچی");
        addWord("hukmat", "حوکمەت");
        addWord("hezy", "هێزی");
        addWord("hez", "هێز");
        addWord("piroza", "پیرۆزە");
        addWord("piroz", "پیرۆز");
        addWord("servar", "سێرڤەر");
        addWord("servaer", "سێرڤەر");
        addWord("barz", "بەرز");
        addWord("nzm", "نزم");
        addWord("leve", "لێڤەڵ");
        addWord("levelup", "لێڤڵ ئەپ");
        addWord("chalak", "چالاک");
        addWord("dukan", "دووکان");
        addWord("dukana", "دووکانە");
        addWord("dukanek", "دووکانێک");
        addWord("dukaneka", "دووکانەکە");
        addWord("batala", "بەتاڵە");
        addWord("batal", "بەتاڵ");
        addWord("zona", "زۆن");
        addWord("delet", "دیلیت");
        addWord("rasht", "ڕەشت");
        addWord("jam", "جام");
        addWord("cardt", "کاردت");
        addWord("cardakat", "کاردەکەت");
        addWord("accountakat", "ئەکاونتەکەت");
        addWord("acount", "ئەکاونت");
        addWord("robi", "ڕۆبی");
        addWord("robaka", "ڕۆبەکە");
        addWord("nabw", "نەبوو");
        addWord("nabu", "نەبوو");
        addWord("lefty", "لێفتی");
        addWord("defen", "دەفەن");
        addWord("labar", "لەبەر");
        addWord("cityhall", "سیتی هۆڵ");
        addWord("hacki", "هاکی");

        addWord("bandakay", "بەندەکەی");
        addWord("ladra", "لادرا");
        addWord("bry", "بڕی");
        addWord("bwe", "بووە");
        addWord("lam", "لەم");
        addWord("law", "لەو");
        addWord("lay", "لای");
        addWord("bot", "بۆت");
        addWord("bom", "بۆم");
        addWord("boy", "بۆی");
        addWord("bo", "بۆ");
        addWord("la", "لە");
        addWord("le", "لە");
        addWord("ka", "کە");
        addWord("ke", "کە");
        addWord("wa", "وە");
        addWord("na", "نە");
        addWord("ya", "یا");
        addWord("ye", "یە");
        addWord("aw", "ئەو");
        addWord("bn", "بن");
        addWord("bm", "بم");
        addWord("bin", "بین");
        addWord("sar", "سەر");
        addWord("naw", "ناو");
        addWord("dar", "دەر");
        addWord("ban", "بان");
        addWord("band", "بەند");
        putFixed("to", "تۆ");
        putFixed("am", "ئەم");
        putFixed("away", "ئەوەی");
        putFixed("war", "وەر");
        putFixed("buy", "بوویت");
        putFixed("bet", "بێت");
        putFixed("bit", "بیت");
        putFixed("bu", "بوو");
        putFixed("hat", "هات");
        putFixed("bar", "بەر");
        putFixed("bra", "بڕە");
        putFixed("bray", "بڕەی");
        putFixed("jar", "جار");
        putFixed("rash", "ڕەش");
        putFixed("ba", "بە");
        putFixed("kilo", "کیلۆ");
        putFixed("tv", "تیڤی");
        putFixed("w", "و");
        putFixed("u", "و");
        putFixed("i", "ی");

        // Ambiguous short words are moved from the always-converted map to the context-dependent one
        WORD_MAP.remove("la");
        putFixed("la", "لە");
        WORD_MAP.remove("ka");
        putFixed("ka", "کە");
        WORD_MAP.remove("ke");
        putFixed("ke", "کە");
        WORD_MAP.remove("wa");
        putFixed("wa", "وە");
        WORD_MAP.remove("na");
        putFixed("na", "نە");
        WORD_MAP.remove("ya");
        putFixed("ya", "یا");
        WORD_MAP.remove("ye");
        putFixed("ye", "یە");
        WORD_MAP.remove("dar");
        putFixed("dar", "دەر");
        WORD_MAP.remove("ban");
        putFixed("ban", "بان");
        WORD_MAP.remove("band");
        putFixed("band", "بەند");
        WORD_MAP.remove("sar");
        putFixed("sar", "سەر");
        WORD_MAP.remove("naw");
        putFixed("naw", "ناو");
        WORD_MAP.remove("lay");
        putFixed("lay", "لای");
        WORD_MAP.remove("lam");
        putFixed("lam", "لەم");
        WORD_MAP.remove("law");
        putFixed("law", "لەو");
        WORD_MAP.remove("kat");
        putFixed("kat", "کات");
        WORD_MAP.remove("har");
        putFixed("har", "هەر");
        WORD_MAP.remove("gar");
        putFixed("gar", "گەر");
        WORD_MAP.remove("kara");
        putFixed("kara", "کارا");
        WORD_MAP.remove("bare");
        putFixed("bare", "بەرە");
        WORD_MAP.remove("bin");
        putFixed("bin", "بین");
        WORD_MAP.remove("bm");
        putFixed("bm", "بم");
        WORD_MAP.remove("pe");
        putFixed("pe", "پێ");
        WORD_MAP.remove("pet");
        putFixed("pet", "پێت");
        WORD_MAP.remove("bale");
        putFixed("bale", "بەڵێ");
        WORD_MAP.remove("jam");
        putFixed("jam", "جام");
        WORD_MAP.remove("kas");
        putFixed("kas", "کەس");
        WORD_MAP.remove("bash");
        putFixed("bash", "باش");
        WORD_MAP.remove("chi");
        putFixed("chi", "چی");
        WORD_MAP.remove("bot");
        putFixed("bot", "بۆت");
        WORD_MAP.remove("boy");
        putFixed("boy", "بۆی");

        for (String word : ("the a an and or but if then than that this these those there here where when what who "
                + "whom whose which why how not no yes ok okay do does did done doing have has had having will "
                + "would can cannot cant could shall should may might must need needs needed use used using uses "
                + "get got gets getting go goes going gone went come came coming make made making take took taken "
                + "taking give gave given giving put puts see saw seen know known knows please wait before after "
                + "again once more less most least only also very too now never always currently already yet still "
                + "just same other another new old first second third last next previous all any some few many much "
                + "one two three four five six seven eight nine ten from with without within into out up down off "
                + "over under between through around about against per each every both either neither is are was "
                + "were be been being it its they them their theirs we us our ours he she him her his hers me my "
                + "mine you your yours yourself player players admin admins administrator moderator helper server "
                + "community command commands vehicle vehicles car cars money cash bank account accounts phone "
                + "cellphone mobile number name names level levels rank ranks job jobs gang gangs fivem calbetia "
                + "roleplay roleplays role playing started starting start starts server password wrong faction "
                + "factions house houses business businesses weapon weapons gun guns ammo ammunition skin skins "
                + "clothes clothing item items list lists options option price prices cost costs sell sold pay paid "
                + "purchase purchased purchasing deposit withdraw balance transfer enter exit leave left join "
                + "joined quit spawn respawn kick kicked banned mute muted unmute warn warned warning warnings jail "
                + "jailed prison report reports reported help info information hint note usage error invalid wrong "
                + "correct success successful successfully failed fail failure welcome hello hi hey thanks thank "
                + "sorry time times hour hours minute minutes second seconds day days week weeks month months year "
                + "years today tomorrow yesterday moment location locations checkpoint marked closest nearest range "
                + "area zone point points turf turfs capture captured member members leader boss online offline "
                + "connected disconnected active inactive enabled disabled enable disable toggle toggled open opened "
                + "closed close lock locked unlock unlocked start started stop stopped end ended finish finished "
                + "cancel cancelled canceled accept accepted decline declined deny denied delete deleted remove "
                + "removed add added create created edit edited update updated save saved load loaded show shown "
                + "hide hidden set sets reset free full empty high higher low lower big small large medium long "
                + "short fast slow good bad best better worse worst right true false on red blue green yellow "
                + "white black orange purple pink gray grey gold silver brown water food drink eat health armor "
                + "armour damage dead death kill killed die died dies alive injured doctor medic police cop cops "
                + "officer taxi driver drivers mechanic trucker pilot lawyer judge mayor president government city "
                + "hall street road station hospital pharmacy shop store market supermarket restaurant club casino "
                + "hotel garage garages dealership airport port beach park school gym license test exam passed drive "
                + "driving speed limit fuel engine keys door doors window windows trunk hood lights horn radio music "
                + "volume song stations chat message messages text sms call calls calling answer answered hangup "
                + "contact contacts discord tiktok facebook youtube instagram http https www com net org gg event "
                + "events prize winner lottery ticket tickets fine fines tax taxes salary paycheck payday wage debt "
                + "loan bail bribe rob robbed robbery steal stolen theft drugs drug weed pot crack meth materials "
                + "mats package packages deliver delivery delivering shipment cargo truck van boat plane helicopter "
                + "bike motorcycle wheel wheels exhaust exhausts spoiler spoilers bumper bumpers roof roofs skirt "
                + "skirts nitro nitrous hydraulics paintjob neon plate color colors colour colours tuning upgrade "
                + "upgrades component components install installed vip donator donate donated diamond diamonds coin "
                + "coins token tokens xp score stats kills deaths ping id ip code password username login logout "
                + "register registered registration email mail apply application submit request requests question "
                + "questions rules rule law laws illegal legal allowed forbidden prohibited restricted duty badge "
                + "uniform uniforms male female gender age wanted crime crimes arrested suspect suspects charge "
                + "charges vest medkit painkiller painkillers bandage helmet backpack inventory slot slots model "
                + "models texture object objects offset position rotation scale size team red blue round oval "
                + "square track browse type types value amount stock seeds gram grams rounds safe stash locker vault "
                + "products insurance married divorce wedding referral refer referred skill skills perk perks bonus "
                + "reward rewards claim claimed top richest criminal addict asset spawned despawned impound "
                + "impounded release released fare toll guard dispatch emergency unit units notified fire fires "
                + "patient patients stretcher surgery room desk news reporter interview live camera photo spray "
                + "sprayed graffiti plant plants picking cooking fishing fish rod bait mining miner lumber lumberjack "
                + "forklift wood stone rock metal factory depot dock pier warehouse container crate meal burger "
                + "pizza coke sprunk beer wine whiskey juice donut street special normal boxing style fighting duel "
                + "arena refbull minigame games hunger purge heist fleeca countdown proceed confirm confirmation "
                + "submit skip apply track release return change changed specify specified contains current recent "
                + "latest earlier later soon match found exist exists longer shorter therefore either belongs "
                + "belong owned owner owns handled being were was moved move moving stand standing stay staying "
                + "keep kept cover switch switched pressed press hold released receive received receiving earn "
                + "earned earning spent spend spending redeem redeemed browse browsing preview attach attached "
                + "detach detached freeze frozen unfreeze slap slapped goto gethere spectate stats god heal healed "
                + "repair repaired refill refilled flip flipped teleport teleported warp warped outfit suit dress "
                + "hat glasses mask gloves shoes pants shirt jacket accessory accessories toy toys bone head chest "
                + "hand hands arm arms leg legs foot feet spine hip hop in play plays played playing cheat cheats "
                + "cheating cheater hack hacks hacker hackers click clicks clicker auto airbreak jetpack teleporting "
                + "spam spamming flood flooding lag lagging bug bugs bugged glitch").split("\\s+")) {
            if (!word.isEmpty()) {
                ENGLISH_WORDS.add(word);
            }
        }
        ENGLISH_WORDS.removeAll(WORD_MAP.keySet());
        ENGLISH_WORDS.removeAll(FIXED_MAP.keySet());
    }
}
