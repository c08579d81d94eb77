/*
 * Pairs a nullable position with a label and value; only position has a getter.
 */
package app.billing;

public class LabeledPosition {

    public Integer position;
    public String label;
    public String value;
    public LabeledPosition(Integer position, String label,String value) {
        this.label = label;
        this.position = position;
        this.value = value;
    }

    public Integer getPosition() {
        return position;
    }
}
