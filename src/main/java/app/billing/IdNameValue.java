/*
 * Plain holder pairing a numeric id with a name and a string value.
 */
package app.billing;

public class IdNameValue {

    public long id;
    public String name;
    public String value;

    public IdNameValue(){

    }

    public IdNameValue(long id, String name,String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }
}
