package helpers;

/** One row of the speak_translate or favorites table (favorites keep the language ids in imageIdFrom/imageIdTo). */
public class SpeakRecord {
    public int id;
    public String fromLangCode, toLangCode, fromLang, toLang, fromText, toText;
    public int imageIdFrom, imageIdTo;
}
