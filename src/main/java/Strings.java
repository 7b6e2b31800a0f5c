/**
 * Helper class for managing string and text called Strings.
 * Contains static string arrays loaded from the language files.
 */

class Strings {
    /**
     * Texts from the inter file
     */
    static String[] commands;
    /**
     * Texts from the missions file
     */
    static String[] missionsText;
    /**
     * Texts from the loading file
     */
    static String[] loadingText;
    /**
     * Texts from the options file
     */
    static String[] optionsText;

    /**
     * Texts from the main file
     */
    static String[] labels;
    /**
     * Texts from the weapon file
     */
    static String[] weaponText;
    /**
     * Texts from the ship file
     */
    static String[] shipText;

    static String[] dialogText;

    static final String RUSSIAN_CODE = "rus";
    static final String ENGLISH_CODE = "eng";

    /**
     * Every text path is built from this code, e.g. "/text/rus/main.rus". A change takes effect
     * only on the next loadTexts or loadMessages call.
     */
    static String languageCode = RUSSIAN_CODE;

    /**
     * loads the message of a mission from the mes file
     *
     * @param missionId two-digit mission code
     *
     * @return array holding the loaded message, or null if the code is unknown
     */
    static String[] loadMessages(String missionId) {

        // Reads the first two characters as ASCII digits, so "07" gives 7 and "41" gives 41. The
        // id needs at least two characters.
        int i = (missionId.getBytes()[0] - '0') * 10 + (int) (missionId.getBytes()[1] - '0');

        // The entry read from the mes file is the position in this table, not the id. Id 11 sits
        // at position 6, so entry 6 is read. Inserting an id shifts every later entry.
        int messages[] = {1, 2, 3, 4, 5, 9, 11, 12, 13, 14, 21, 22, 23, 24, 31, 32, 33, 34, 35,
                41, 42, 43, 51, 52, 53, 54, 61, 62, 71, 72, 73, 74,
                81, 82, 83, 84, 91, 92, 93, 94
        };
        // The array always has exactly one slot, which stays null when the id is not listed.
        String loaded[] = new String[1];

        for (int j = 0; j < messages.length; j++) {
            if (messages[j] == i) {
                //reduce maximum heap usage
                System.gc();

                //load messages from a file
                loaded[0] = StoryText.instance.getStoryLine("/text/"
                        + languageCode + "/mes." + languageCode, j);
                System.gc();

                break;
            }
        }

        return loaded;
    }

    /**
     * loads all text files of the current language
     */
    static void loadTexts() {
        // чтение строк из файлов с текстом
        commands = StoryText.instance.splitLines("/text/" + languageCode + "/inter." + languageCode);

        labels = StoryText.instance.splitLines("/text/" + languageCode + "/main." + languageCode);

        missionsText = StoryText.instance.splitLines("/text/" + languageCode + "/missions." + languageCode);

        loadingText = StoryText.instance.splitLines("/text/" + languageCode + "/loading." + languageCode);

        optionsText = StoryText.instance.splitLines("/text/" + languageCode + "/options." + languageCode);

        weaponText = StoryText.instance.splitLines("/text/" + languageCode + "/weapon." + languageCode);

        shipText = StoryText.instance.splitLines("/text/" + languageCode + "/ship." + languageCode);
    }

    static void releaseTexts(){
    }

    static void reloadTexts(){
    }
}
