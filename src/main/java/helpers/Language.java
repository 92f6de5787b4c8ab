package helpers;

/** One row of the languages table. */
public class Language {
    public int id;
    public String code;
    public String name;
    public int imageId;
}
