/*
 * Holds one named tag value together with a short type code. getType reports the type name ("bool"
 * in every branch), which is the name PATagManager matches when it reads tags back from the
 * server.
 */
package mobi.zallefen.tags;

public class PATag {
    private String name;
    private Object value;
    private short type;

    /**
     * Short codes stored in the type field; getType maps them to text names.
     */
    protected class PATagType {
        static final short BOOLEAN = 1;
        static final short STRING = 2;
        static final short NUMBER = 3;
        static final short DATE = 4;
    }

    /**
     * Date pattern in SimpleDateFormat syntax, with T and Z quoted so they are matched as literal
     * characters.
     */
    public final static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public PATag() {
        this.name = "";
        this.value = "";
        this.type = PATagType.STRING;
    }

    public PATag(String identifier, boolean value) {
        this.name = identifier;
        // Boxes the primitive so getValue can return it as an Object.
        this.value = new Boolean(value);
        this.type = PATagType.BOOLEAN;
    }

    public String getName() {
        return this.name;
    }

    public Object getValue() {
        return this.value;
    }

    public String getType() {
        String typeName = "";

        switch(this.type) {
            case PATagType.BOOLEAN:
                typeName = "bool";
                break;
            default:
                typeName = "bool";
        }

        return typeName;
    }
}
