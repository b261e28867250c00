/*
 * Pairs a contact type id with its display name; both are set only by the constructor and read
 * through the getters.
 */
package bradafen.lawyerpro.contacts.models;

public class ContactType {

    private String typeId;

    private String typeName;

    public ContactType(String typeId, String typeName) {
        this.typeId = typeId;
        this.typeName = typeName;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }
}
