package com.obtanor.juhan.sheet;

import com.obtanor.juhan.sheet.widget.spinner.MySpinner;
import com.obtanor.juhan.sheet.widget.spinner.SpinnerItem;

import java.util.List;

/**
 * Description of one box or field of a sheet form, built by SheetControl from the template and
 * data XML and kept as the tag of the view that shows it.
 */
public class FormItem {
    /** 1 for a box, 2 for a field */
    private int kind;
    private int order;
    /** name of the parent element: for a field, its box */
    private String parentName;
    /** element name of the box or field */
    private String name;
    /** id of the box the item belongs to */
    private String boxId;
    /** value read from the data XML */
    private String dataValue;
    /** value as edited on screen */
    private String editedValue;
    /** job name of the current user */
    private String jobName;
    private long status;
    /** received time of the sheet */
    private String receivedTime;
    private String rootAlert;
    private String rootNoFlow;
    private String rootJobReceive;
    private String boxTitle;
    private String boxShow;
    private String boxList;
    private String boxJobHide;
    private int listMax;
    /** box_modify: statuses in which the box may be edited */
    private String boxModify;
    /** box_job_modify: jobs that may edit the box */
    private String boxJobModify;
    /** box_condition: conditions under which the box is shown */
    private String boxCondition;
    /** box_constant: conditions under which the box is locked */
    private String boxConstant;
    /** the box is shown in the current status */
    private boolean shown;
    /** the item belongs to (or, for a box, is) a repeated list box */
    private boolean listItem;
    /** field type: textedit, number, datetime, bool, selector... */
    private String type;
    /** field label */
    private String label;
    /** length attribute (variant of the field type) */
    private String length;
    /** the field is read only */
    private boolean readOnly;
    /** the field must be filled */
    private boolean mandatory;
    /** defaults: the default value */
    private String defaultValue;
    /** nodata: the field's value is not written back */
    private boolean noData;
    /** listview columns */
    private String[] columns;
    /** next: the field a spinner chain fills */
    private String nextField;
    /** optionfrom */
    private String optionFrom;
    /** optionto */
    private String optionTo;
    /** options */
    private String options;
    /** childs: the spinners that follow this one */
    private String children;
    /** min; in a spinner chain the name of its head */
    private String chainHead;
    /** level of a spinner in its chain, from 1 */
    private int level;
    private String big;
    /** visible: conditions under which the field is shown */
    private String visibleCondition;
    /** repeat: a value may be added more than once */
    private boolean allowDuplicates;
    private int limit;
    private String location;
    /** pwd: "1" shows the field as a password */
    private String password;
    /** the names in children */
    private String[] childNames;
    private List<SpinnerItem> spinnerEntries;
    private List<MySpinner> spinners;

    public String getJobName() {
        return jobName;
    }

    public String[] getColumns() {
        return columns;
    }

    public String getPassword() {
        return password;
    }

    public String getParentName() {
        return parentName;
    }

    public String getNextField() {
        return nextField;
    }

    public String getChildren() {
        return children;
    }

    public String getOptionFrom() {
        return optionFrom;
    }

    public String getDataValue() {
        return dataValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public int getKind() {
        return kind;
    }

    public String getVisibleCondition() {
        return visibleCondition;
    }

    public String getBoxModify() {
        return boxModify;
    }

    public String getBoxConstant() {
        return boxConstant;
    }

    public String getLength() {
        return length;
    }

    public String getOptions() {
        return options;
    }

    public String getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public String getChainHead() {
        return chainHead;
    }

    public String getBoxId() {
        return boxId;
    }

    public String getOptionTo() {
        return optionTo;
    }

    public List<SpinnerItem> getSpinnerEntries() {
        return spinnerEntries;
    }

    public List<MySpinner> getSpinners() {
        return spinners;
    }

    public String getName() {
        return name;
    }

    public String getEditedValue() {
        return editedValue;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public String getBoxCondition() {
        return boxCondition;
    }

    public String getBoxJobModify() {
        return boxJobModify;
    }

    public String getLabel() {
        return label;
    }

    public String[] getChildNames() {
        return childNames;
    }

    public boolean isAllowDuplicates() {
        return allowDuplicates;
    }

    public boolean isNoData() {
        return noData;
    }

    public boolean isListItem() {
        return listItem;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isReadOnly() {
        return readOnly;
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

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setNoData(boolean noData) {
        this.noData = noData;
    }

    public void setListItem(boolean listItem) {
        this.listItem = listItem;
    }

    public void setNextField(String nextField) {
        this.nextField = nextField;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public void setOptionFrom(String optionFrom) {
        this.optionFrom = optionFrom;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setVisibleCondition(String visibleCondition) {
        this.visibleCondition = visibleCondition;
    }

    public void setBoxModify(String boxModify) {
        this.boxModify = boxModify;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setListMax(int listMax) {
        this.listMax = listMax;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setBoxConstant(String boxConstant) {
        this.boxConstant = boxConstant;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setChainHead(String chainHead) {
        this.chainHead = chainHead;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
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

    public void setOptionTo(String optionTo) {
        this.optionTo = optionTo;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setEditedValue(String editedValue) {
        this.editedValue = editedValue;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    public void setBoxCondition(String boxCondition) {
        this.boxCondition = boxCondition;
    }

    public void setBoxJobModify(String boxJobModify) {
        this.boxJobModify = boxJobModify;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setChildNames(String[] childNames) {
        this.childNames = childNames;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
