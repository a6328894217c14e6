package com.obtanor.juhan.sheet;

import com.obtanor.juhan.sheet.widget.spinner.MySpinner;
import com.obtanor.juhan.sheet.widget.spinner.SpinnerItem;

import java.util.List;

/**
 * Description of one box or field of a sheet form, built by SheetControl from the template and
 * data XML and kept as the tag of the view that shows it.
 */
public class SheetInfo2 {
    /** 1 for a box, 2 for a field */
    private int index;
    private int order;
    /** name of the box (the field's parent element) */
    private String content;
    /** element name of the box or field */
    private String subtitle;
    /** id of the box the item belongs to */
    private String remark;
    /** value read from the data XML */
    private String hint;
    /** value as edited on screen */
    private String tip;
    /** job name of the current user */
    private String category;
    private long status;
    /** received time of the sheet */
    private String title;
    private String rootAlert;
    private String rootNoFlow;
    private String rootJobReceive;
    private String boxTitle;
    private String boxShow;
    private String boxList;
    private String boxJobHide;
    private int listMax;
    /** box_modify: statuses in which the box may be edited */
    private String label;
    /** box_job_modify: jobs that may edit the box */
    private String unit;
    /** box_condition: conditions under which the box is shown */
    private String type;
    /** box_constant: conditions under which the box is locked */
    private String name;
    /** the box is shown in the current status */
    private boolean required;
    /** the item belongs to a repeated list box */
    private boolean enabled;
    private boolean listItem;
    /** field type: textedit, number, datetime, bool, selector... */
    private String placeholder;
    /** field label */
    private String value;
    /** length attribute (variant of the field type) */
    private String option;
    /** the field is read only */
    private boolean visible;
    /** the field must be filled */
    private boolean multiline;
    /** default value */
    private String icon;
    /** nodata: the field's value is not written back */
    private boolean editable;
    /** listview columns */
    private String[] choices;
    /** next: the field a spinner chain fills */
    private String extra;
    /** optionfrom */
    private String group;
    /** optionto */
    private String selection;
    /** options */
    private String pattern;
    /** childs: the spinners that follow this one */
    private String format;
    /** min; in a spinner chain the name of its head */
    private String prefix;
    /** level of a spinner in its chain, from 1 */
    private int position;
    private String big;
    /** visible: conditions under which the field is shown */
    private String key;
    /** repeat: a value may be added more than once */
    private boolean allowDuplicates;
    private int limit;
    private String location;
    /** pwd: "1" shows the field as a password */
    private String code;
    private String[] values;
    private List<SpinnerItem> spinnerEntries;
    private List<MySpinner> spinners;

    public String getCategory() {
        return category;
    }

    public String[] getChoices() {
        return choices;
    }

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public String getFormat() {
        return format;
    }

    public String getGroup() {
        return group;
    }

    public String getHint() {
        return hint;
    }

    public String getIcon() {
        return icon;
    }

    public int getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getOption() {
        return option;
    }

    public String getPattern() {
        return pattern;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public int getPosition() {
        return position;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getRemark() {
        return remark;
    }

    public String getSelection() {
        return selection;
    }

    public List<SpinnerItem> getSpinnerEntries() {
        return spinnerEntries;
    }

    public List<MySpinner> getSpinners() {
        return spinners;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTip() {
        return tip;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    public String[] getValues() {
        return values;
    }

    public boolean isAllowDuplicates() {
        return allowDuplicates;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isMultiline() {
        return multiline;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    public void setBig(String big) {
        this.big = big;
    }

    public void setBoxJobHide(String boxJobHide) {
        this.boxJobHide = boxJobHide;
    }

    public void setBoxList(String boxList) {
        this.boxList = boxList;
    }

    public void setBoxShow(String boxShow) {
        this.boxShow = boxShow;
    }

    public void setBoxTitle(String boxTitle) {
        this.boxTitle = boxTitle;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChoices(String[] choices) {
        this.choices = choices;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setListItem(boolean listItem) {
        this.listItem = listItem;
    }

    public void setListMax(int listMax) {
        this.listMax = listMax;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setRootAlert(String rootAlert) {
        this.rootAlert = rootAlert;
    }

    public void setRootJobReceive(String rootJobReceive) {
        this.rootJobReceive = rootJobReceive;
    }

    public void setRootNoFlow(String rootNoFlow) {
        this.rootNoFlow = rootNoFlow;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void setSpinnerEntries(List<SpinnerItem> spinnerEntries) {
        this.spinnerEntries = spinnerEntries;
    }

    public void setSpinners(List<MySpinner> spinners) {
        this.spinners = spinners;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
