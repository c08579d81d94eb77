/*
 * Pairs a key with a display title and an optional count, which the two-argument constructor
 * leaves null.
 */
package app.billing;

public class LabeledValue {
    public String title;
    public String key;
    public Integer count;

    public LabeledValue(String key, String title)
    {
        this.key = key;
        this.title = title;
    }

    public LabeledValue(String key, String title, Integer count)
    {
        this.key = key;
        this.count = count;
        this.title = title;
    }
}
