/*
 * Holds one configuration entry as nullable Integer and String fields. The fields are filled by
 * one of several constructors, or set directly by code in this package, since they are
 * package-private and there are no setters. Values are read back through getters, and any field
 * left unset stays null.
 */
package app.billing;

public class ConfigItem {

    Integer priority;
    /**
     * Filled from the full constructor's sort parameter; it is the value getRank returns.
     */
    Integer sortRank;
    Integer id;
    Integer weight;
    Integer count;
    Integer status;
    /**
     * Set only by the full constructor and has no getter here, so outside this package it is
     * reachable only through direct field access.
     */
    Integer rank;
    Integer minimum;
    Integer maximum;
    String title;
    String subTitle;
    String label;
    String note;
    String remark;
    String code;
    String symbol;
    String description;
    String link;
    String unit;

    public ConfigItem() {}

    /**
     * A literal null as the first argument matches both this constructor and the (String, String,
     * String) one, so the call does not compile without a cast.
     */
    public ConfigItem(Integer id,String title,String subTitle) {
        super();
        this.id=id;
        this.title=title;
        this.subTitle=subTitle;
    }
    
    /**
     * The parameter order differs from the field order. Several neighbours share a type (rank,
     * sort, priority; the String run), so two swapped arguments still compile and land in the
     * wrong fields.
     */
    public ConfigItem(Integer id,String title,String code,Integer rank,Integer sort, Integer priority,String description,String link,String remark,String subTitle,Integer weight,Integer count,Integer status,String symbol,Integer minimum,Integer maximum,String label,String unit,String note) {
        super();
        this.id=id;
        this.title=title;
        this.code=code;
        this.rank=rank;
        this.sortRank=sort;
        this.priority=priority;
        this.description=description;
        this.link=link;
        this.remark=remark;
        this.subTitle=subTitle;
        this.weight=weight;
        this.count=count;
        this.status=status;
        this.symbol=symbol;
        this.minimum=minimum;
        this.maximum=maximum;
        this.label=label;
        this.unit=unit;
        this.note=note;
    }

    /**
     * Only code and title are set; id and every other field stay null.
     */
    public ConfigItem(String code,String title) {
        this.code=code;
        this.title=title;
    }

    public ConfigItem(String label,String title,String subTitle) {
        this.label=label;
        this.title=title;
        this.subTitle=subTitle;
    }


    public Integer getPriority() {
        return priority;
    }

    /**
     * Returns sortRank, the constructor's sort argument, not the rank field.
     */
    public Integer getRank() {
        return sortRank;
    }

    public Integer getId() {
        return id;
    }

    public Integer getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public Integer getWeight() {
        return weight;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subTitle;
    }

    public Integer getStatus() {
        return status;
    }

    public String getUnit() {
        return unit;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getCode() {
        return code;
    }

    public Integer getMinimum() {
        return minimum;
    }

    public Integer getMaximum() {
        return maximum;
    }

    public String getLink() {
        return link;
    }
    
    public String getLabel() {
        return label;
    }

    public String getNote() {
        return note;
    }
}
