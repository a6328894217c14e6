/*
 * Builds a form screen at run time from two XML strings: a sheet definition that describes boxes
 * and their fields, and a data document that holds the field values. The constructor stores the
 * inputs and creates an XmlHelper reader for each string. buildForm parses the sheet and walks its
 * top-level boxes. For each box it decides visibility from the sheet status and the user's job
 * name, then creates a BoxLayout card whose TableLayout rows come from addField and addRow. A
 * repeated-list box is built once per matching element in the data XML. Every box and field view
 * is tagged with a FormItem and recorded in views and items. fillForm then loads values and calls
 * bindListener, whose listeners write edits back and re-run updateLinkedVisibility and
 * checkConditions. buildForm relies on both XML strings being non-empty at construction, because
 * the lists and layout params are only created then.
 */
package com.obtanor.juhan.sheet;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.CommonSheetActivity;
import com.obtanor.juhan.model.bean.SheetInfo;
import com.obtanor.juhan.service.LocationHelper;
import com.obtanor.juhan.sheet.widget.BoxLayout;
import com.obtanor.juhan.sheet.widget.MyEditText;
import com.obtanor.juhan.sheet.widget.MySwitch;
import com.obtanor.juhan.sheet.widget.MyTextView;
import com.obtanor.juhan.sheet.widget.SheetFieldResolver;
import com.obtanor.juhan.sheet.widget.SheetTextBinder;
import com.obtanor.juhan.sheet.widget.SheetViews;
import com.obtanor.juhan.sheet.widget.datetime.DateTimeInfo;
import com.obtanor.juhan.sheet.widget.datetime.DateTimeInfoHelper;
import com.obtanor.juhan.sheet.widget.listview.ListViewHelper;
import com.obtanor.juhan.sheet.widget.listview.MyListView;
import com.obtanor.juhan.sheet.widget.mapview.MyMapView;
import com.obtanor.juhan.sheet.widget.mediapicker.MediaPickerHelper;
import com.obtanor.juhan.sheet.widget.mediapicker.MyMediaPicker;
import com.obtanor.juhan.sheet.widget.selector.MySelector;
import com.obtanor.juhan.sheet.widget.selector.SelectorHelper;
import com.obtanor.juhan.sheet.widget.spinner.MySpinner;
import com.obtanor.juhan.sheet.widget.spinner.SpinnerItem;
import com.obtanor.juhan.sheet.widget.spinner.SpinnerLinker;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.ViewUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * Sheet 控件构建器
 * 将 XML 定义转换为实际的 UI 控件
 */
public class SheetControl extends CommonSheetActivity {

    // 默认构造函数
    public SheetControl() {}
    
    /**
     * Parent context for every created widget; buildForm also checks whether it is a
     * CommonSheetActivity to decide if repeated boxes get add and remove actions.
     */
    private FragmentActivity activity;
    /**
     * Receives each BoxLayout in the order the boxes are built, so the on-screen order follows
     * sheet order and, for list boxes, data order.
     */
    private LinearLayout container;
    private SheetInfo sheetInfo;
    
    // 表单 XML 定义
    public String sheetXml, dataXml;

    /**
     * Passed only to MyEditText when a textedit field has a location attribute.
     */
    private LocationHelper service;

    /**
     * Created only when sheetXml is non-empty, and dataXmlReader only when dataXml is non-empty;
     * buildForm returns early unless both strings are set, so both readers exist whenever it reads
     * attributes.
     */
    private XmlHelper sheetXmlReader;
    private XmlHelper dataXmlReader;

    // 表单状态
    private long status;
    // 接收时间
    public String receivedTime;
    /**
     * Grows by one per media field, and its size before each add sets that picker's request
     * number: the first picker gets 222, the second 223, and so on, so each one is distinct.
     */
    public List<MyMediaPicker> mediaPickers = new ArrayList<>();
    // 视图列表
    public List<View> views;
    // 节点描述
    public List<FormItem> items;
    // 布局参数
    private LinearLayout.LayoutParams boxParams;
    /**
     * One params object is shared by every TableLayout; boxParams likewise by every BoxLayout.
     */
    private TableLayout.LayoutParams tableParams;
    // 根节点配置
    public String alertFlag, jobReceive;
    /**
     * Set by buildForm to true only when root_noflow or root_track equals "y"; the other two root
     * fields keep the raw attribute text.
     */
    public boolean noFlowFlag, trackFlag;
    // 用户工种
    private String jobName;

    /**
     * Stores the inputs and prepares the readers, but builds no views; buildForm must be called
     * afterwards to fill the container.
     */
    public SheetControl(FragmentActivity activity, LinearLayout container, 
            SheetInfo sheetInfo, String sheetXml, String dataXml, LocationHelper service) {
        this.activity = activity;
        this.container = container;
        this.sheetInfo = sheetInfo;
        this.sheetXml = sheetXml;
        this.dataXml = dataXml;
        this.service = service;

        // The job name is read once here; box_job_hide, box_job_modify and the per-box FormItem
        // all match against it by substring.
        this.jobName = App.getLoginToken().getJobName();
        
        // status and receivedTime come from sheetInfo only when a sheet definition exists;
        // otherwise status stays 0, which buildForm treats as "show every box that has a box_show
        // list".
        if (!TextUtils.isEmpty(this.sheetXml)) {
            // The reader is given the text as received, while the copy with tabs, newlines and
            // outer spaces removed is what buildForm parses into Elements.
            sheetXmlReader = new XmlHelper(this.sheetXml);
            
            // Deleting tab and newline characters removes indentation text between elements, but
            // it also removes them from any attribute value or element text in the definition.
            this.sheetXml = this.sheetXml.replace("\t", "");
            this.sheetXml = this.sheetXml.replace("\n", "");
            this.sheetXml = this.sheetXml.trim();
            
            // 填充必要默认值
            this.status = this.sheetInfo.getStatus();
            this.receivedTime = this.sheetInfo.getReceivedTime();
        }
        if (!TextUtils.isEmpty(this.dataXml)) {
            dataXmlReader = new XmlHelper(this.dataXml);
        }

        // views, items and both layout params are created only when both strings are present,
        // which matches the early return in buildForm.
        if (!TextUtils.isEmpty(this.sheetXml) && !TextUtils.isEmpty(this.dataXml)) {
            new FormItem();
            
            views = new ArrayList<>();
            items = new ArrayList<>();

            boxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 取出 box 节点内容
     */
    public void buildForm() {
        // Same condition as the constructor: without both strings there are no lists or layout
        // params to build with.
        if (TextUtils.isEmpty(sheetXml) || TextUtils.isEmpty(dataXml)) {
            return;
        }
        try {
            SAXReader saxReader = new SAXReader();
            // The sheet definition is parsed again here so its Elements can be walked in document
            // order; attribute reads still go through sheetXmlReader.
            Document document = saxReader.read(new InputSource(new StringReader(sheetXml)));
            Element rootElement = document.getRootElement();

            String rootAlert = sheetXmlReader.getAttribute(rootElement, "root_alert");
            String rootNoflow = sheetXmlReader.getAttribute(rootElement, "root_noflow");
            String rootTrack = sheetXmlReader.getAttribute(rootElement, "root_track");
            String rootJobReceive = sheetXmlReader.getAttribute(rootElement, "root_job_receive");
            
            alertFlag = rootAlert;
            // Only the exact lowercase string "y" turns a root flag on.
            noFlowFlag = rootNoflow.equals("y");
            trackFlag = rootTrack.equals("y");
            jobReceive = rootJobReceive;
            
            // nodeCount counts every child node, including text and comment nodes, so i is a node
            // index rather than a box index; it is used as the box order and, plus one, as a
            // rewritten box id.
            int boxes = rootElement.nodeCount();

            for (int i = 0; i < boxes; i++) {
                Node node = rootElement.node(i);
                // Skips nodes with no name or a blank name, and anything that is not an Element,
                // such as text or comments between boxes.
                if (TextUtils.isEmpty(node.getName()) || TextUtils.isEmpty(node.getName()
                        .trim()) 
                        || !(node instanceof Element)) {
                    continue;
                }

                Element boxElement = (Element) node;
                if (boxElement == null) {
                    continue;
                }

                // All box attributes are read up front; the FormItem below stores them so that
                // checkConditions and updateLinkedVisibility can use them later without the XML.
                String boxId = sheetXmlReader.getAttribute(boxElement, "id");
                String boxShow = sheetXmlReader.getAttribute(boxElement, "box_show");
                String boxModify = sheetXmlReader.getAttribute(boxElement, "box_modify");
                String boxJobModify = sheetXmlReader.getAttribute(boxElement, "box_job_modify");
                String boxJobHide = sheetXmlReader.getAttribute(boxElement, "box_job_hide");
                String boxCondition = sheetXmlReader.getAttribute(boxElement, "box_condition");
                String boxConstant = sheetXmlReader.getAttribute(boxElement, "box_constant");
                String boxList = sheetXmlReader.getAttribute(boxElement, "box_list");
                String boxListMax = sheetXmlReader.getAttribute(boxElement, "box_list_max");
                String boxTitle = sheetXmlReader.getAttribute(boxElement, "box_title");

                // kind 1 marks a box entry; field entries created below use kind 2.
                FormItem box = new FormItem();
                box.setJobName(jobName);
                box.setStatus(status);
                box.setReceivedTime(receivedTime);
                box.setRootAlert(rootAlert);
                box.setRootNoFlow(rootNoflow);
                box.setRootJobReceive(rootJobReceive);
                box.setKind(1);
                box.setOrder(i);
                box.setParentName(boxElement.getParent().getName());
                box.setName(boxElement.getName());
                box.setBoxId(boxId);
                box.setBoxTitle(boxTitle);
                box.setBoxShow(boxShow);
                box.setBoxModify(boxModify);
                box.setBoxJobModify(boxJobModify);
                box.setBoxJobHide(boxJobHide);
                box.setBoxCondition(boxCondition);
                box.setBoxConstant(boxConstant);
                box.setBoxList(boxList);

                // 处理重复列表
                boolean isList = boxList.equals("y");
                // A box is repeatable only when box_list is exactly "y"; box_list_max goes through
                // DataUtil.toInt.
                int listMax = DataUtil.toInt(boxListMax);
                box.setListItem(isList);
                if (isList) {
                    // A list box with a maximum of 0 is given 1, so it allows at least one
                    // instance; a negative value is left as it is.
                    if (listMax == 0) {
                        listMax = 1;
                    }
                    box.setListMax(listMax);

                    // A new sheet's single box gets its id; boxes added to it keep theirs.
                    if (status < 1001L && dataXmlReader.countBoxes(boxElement.getName()) == 1) {
                        // Example: a list box at node index 3 of a sheet with status 1000, whose
                        // name appears once in the data XML, has that data box's id rewritten to
                        // "4". dataXml is then refreshed from the reader so that the list branch
                        // below parses the rewritten id, and boxId follows it for the fields.
                        String boxModifyId = String.valueOf(i + 1);
                        // 重写模块 id
                        dataXmlReader.setAttribute(boxElement.getName(), "id", boxModifyId);
                        dataXml = dataXmlReader.xml;
                        
                        boxId = boxModifyId;
                    }
                }

                // 当前节点绑定的任务流
                boolean viewShow = false;
                // With an empty box_show the box stays hidden. Otherwise a status of 0 shows it,
                // or the status must appear in the comma list; for example "1001,1002" with status
                // 1002 shows the box.
                if (!TextUtils.isEmpty(boxShow)) {
                    List<String> boxShows = Arrays.asList(boxShow.split(","));
                    if (status == 0 || boxShows.contains(String.valueOf(status))) {
                        viewShow = true;
                    }
                    // 判断节点(从节点)是否隐藏
                    if (!TextUtils.isEmpty(boxJobHide)) {
                        // Any box_job_hide entry that occurs anywhere in the job name hides the
                        // box, even when box_show allowed it.
                        String[] boxJobHides = boxJobHide.split(",");
                        for (String jobHide : boxJobHides) {
                            if (jobName.indexOf(jobHide) > -1) {
                                viewShow = false;
                                break;
                            }
                        }
                    }
                }
                // Hidden boxes still get their FormItem flag set but are never added to items or
                // views, so conditions cannot match their fields.
                box.setShown(viewShow);

                if (viewShow) {
                    // Non-list boxes take this branch; a list box reaches it only when
                    // box_list_max is negative, since 0 was raised to 1 above.
                    if (!isList || listMax <= 0) {
                        // The BoxLayout supplies the title view and card; a TableLayout with a
                        // stretchable and shrinkable single column is added to the card to hold
                        // one row per field.
                        BoxLayout boxLayout = new BoxLayout(activity);
                        boxLayout.setLayoutParams(boxParams);

                        TextView titleView = boxLayout.findViewById(R.id.box_title);
                        titleView.setText(boxTitle);
                        titleView.setPadding(16, 0, 0, 0);

                        CardView cardView = boxLayout.findViewById(R.id.box_card);
                        TableLayout tableLayout = new TableLayout(cardView.getContext());
                        tableLayout.setLayoutParams(tableParams);
                        tableLayout.setPadding(16, 8, 16, 16);
                        tableLayout.setOrientation(LinearLayout.VERTICAL);
                        tableLayout.setColumnStretchable(0, true);
                        tableLayout.setColumnShrinkable(0, true);
                        cardView.addView(tableLayout);

                        container.addView(boxLayout);

                        // 绑定节点内控件们
                        boxLayout.setTag(box);
                        // The box entry goes into items and views before its fields, so lookups
                        // that walk items in order meet a box before the fields it contains.
                        items.add(box);
                        views.add(boxLayout);

                        // 读取 box 节点下的子节点
                        List<Element> boxChilds = boxElement.elements();
                        // Each child element of the box becomes one field row. Its value is looked
                        // up in the data XML by name, parent and boxId inside addField.
                        // checkConditions runs only after the loop, so a box condition can test
                        // this box's own fields as well as earlier ones.
                        if (boxChilds != null && boxChilds.size() > 0) {
                            for (int j = 0; j < boxChilds.size(); j++) {
                                Element element = boxChilds.get(j);

                                FormItem field = new FormItem();
                                field.setKind(2);
                                // Field orders start after all node indices: with 5 root nodes,
                                // the first field of a box gets order 6 and the third gets 8,
                                // whichever box they belong to.
                                field.setOrder(boxes + j + 1);
                                field.setBoxId(boxId);
                                field.setParentName(element.getParent().getName());
                                field.setName(element.getName());
                                field.setDataValue(element.getText());
                                items.add(field);

                                addField(j, field, element, tableLayout, isList);
                            }
                        }
                        // 根据条件设置组件隐藏
                        checkConditions(boxLayout, box);
                    } else { // 重复列表
                        // A list box is built once for each element in the data XML that has the
                        // same parent and element name; the sheet box acts only as a template for
                        // its field rows.
                        String parentName = boxElement.getParent().getName();
                        String boxListName = boxElement.getName();
                        List<Element> boxChilds = boxElement.elements();

                        try {
                            SAXReader dataSaxReader = new SAXReader();
                            // The data XML is parsed after any id rewrite above, so a single new
                            // box is read with its new id.
                            Document dataDocument = dataSaxReader.read(new InputSource(new StringReader(dataXml)));
                            Element dataElement = dataDocument.getRootElement();

                            int dataBoxes = dataElement.nodeCount();
                            // count is the number of instances of this box in the data XML and
                            // decides which of the add and remove actions each instance offers.
                            int count = dataXmlReader.countBoxes(boxListName);
                            for (int j = 0; j < dataBoxes; j++) {
                                Node dataNode = dataElement.node(j);
                                if (TextUtils.isEmpty(dataNode.getName()) || TextUtils.isEmpty(dataNode.getName()
                                        .trim()) 
                                        || !(dataNode instanceof Element)) {
                                    continue;
                                }

                                Element dataBox = (Element) dataNode;
                                if (dataBox == null) {
                                    continue;
                                }

                                String dataParentName = dataBox.getParent().getName();
                                String dataBoxName = dataBox.getName();
                                // Data elements of other boxes are skipped; only those named like
                                // this template, under the same parent name, produce cards.
                                if (!dataParentName.equals(parentName) 
                                        || !dataBoxName.equals(boxListName)) {
                                    continue;
                                }

                                BoxLayout boxLayout = new BoxLayout(activity);
                                boxLayout.setLayoutParams(boxParams);

                                TextView titleView = boxLayout.findViewById(R.id.box_title);
                                titleView.setText(boxTitle);
                                titleView.setPadding(16, 0, 0, 0);

                                CardView cardView = boxLayout.findViewById(R.id.box_card);
                                TableLayout tableLayout = new TableLayout(cardView.getContext());
                                tableLayout.setLayoutParams(tableParams);
                                tableLayout.setPadding(16, 8, 16, 16);
                                tableLayout.setOrientation(LinearLayout.VERTICAL);
                                tableLayout.setColumnStretchable(0, true);
                                tableLayout.setColumnShrinkable(0, true);
                                cardView.addView(tableLayout);

                                container.addView(boxLayout);

                                // 绑定节点内控件们
                                boxLayout.setTag(box);
                                // Every instance shares the same box FormItem as its tag, so
                                // box-level conditions are evaluated with the same settings for
                                // each copy.
                                items.add(box);
                                views.add(boxLayout);

                                // Each repeated box is written by its own id.
                                final String dataBoxId = dataXmlReader.getAttribute(dataBox, "id");
                                // Up to box_list_max boxes, at least one (on the sheet screen).
                                final Element templateBox = boxElement;
                                // Actions are offered only when the activity is a
                                // CommonSheetActivity. Example with box_list_max 3: with one
                                // instance only adding is offered, with two both, and with three
                                // only removing. Adding passes a null id, while removing passes
                                // this instance's id.
                                boolean changeable = activity instanceof CommonSheetActivity;
                                boxLayout.setListActions(changeable && count < listMax
                                        ? v -> ((CommonSheetActivity) activity).changeBoxes(templateBox, null) : null,
                                        changeable && count > 1 ? v -> ((CommonSheetActivity) activity).changeBoxes(templateBox, dataBoxId) : null);

                                // 重复列表节点下的小尾巴
                                List<Element> dataBoxChilds = dataBox.elements();

                                // 读取 box 节点下的子节点
                                if (boxChilds != null && boxChilds.size() > 0) {
                                    for (int k = 0; k < boxChilds.size(); k++) {
                                        // Each template child is paired with the child of this
                                        // data box that has the same name; when the data box has
                                        // no such child, the field still gets a row, using the
                                        // template name and an empty value.
                                        Element element = boxChilds.get(k);
                                        // 匹配数据模板对应节点
                                        Element dataBoxChild = findElement(dataBoxChilds, dataBoxName, 
                                                element.getName());

                                        FormItem field = new FormItem();
                                        field.setKind(2);
                                        // Example order: with 5 root nodes, listMax 3, data node
                                        // index j = 2 and template child k = 1, the order is 5 + 3
                                        // + 3 × 2 × 4 + 1 = 33; the same number is passed to
                                        // addField as pos.
                                        field.setListItem(true);
                                        // 序号 = 节点数 + 列表上限 + (j + 1) * (k + 1) * (j + k + 1) + k
                                        field.setOrder(boxes + listMax + (j + 1) * (k + 1) * (j + k + 1) + k);
                                        // List fields carry the data box's own id, which
                                        // updateLinkedVisibility uses to keep visibility links
                                        // within one repeated instance.
                                        field.setBoxId(dataBoxId);
                                        field.setParentName(dataBoxName);
                                        field.setName(dataBoxChild == null ? element.getName() : dataBoxChild.getName());
                                        field.setDataValue(dataBoxChild == null ? "" : dataBoxChild.getText());
                                        items.add(field);

                                        addField(boxes + listMax + (j + 1) * (k + 1) * (j + k + 1) + k, field, element,
                                                tableLayout, true);
                                    }
                                }
                                // 根据条件设置组件隐藏
                                checkConditions(boxLayout, box);
                            }
                        } catch (Exception exception) {
                            // A failure while expanding one list box is printed and the loop moves
                            // on to the next box; cards already added stay in the container.
                            exception.printStackTrace();
                        }
                    }
                }
            }
            // 默认填充组件
            fillForm();
        } catch (Exception exception) {
            // Any other failure, including one raised inside fillForm, is printed; views added up
            // to that point remain, and fillForm may not have run for all of them.
            exception.printStackTrace();
        }
    }
    
    /**
     * Linear search that returns the first child whose parent name and own name both match, or
     * null when none does or the list is empty.
     */
    private Element findElement(List<Element> contents, String contentKey, String subtitle) {
        for (Element content : contents) {
            if (content.getParent().getName().equals(contentKey) && content.getName().equals(subtitle)) {
                return content;
            }
        }
        return null;
    }

    /**
     * Returns true only when the box is shown, its conditions hold, it is editable in the current
     * status and for this job, and its constant condition is not met. A shown but non-editable box
     * has its whole view tree disabled, while a failed box_condition leaves the box hidden.
     */
    private boolean checkConditions(BoxLayout layout, FormItem box) {
        boolean isVisible = false;
        if (box == null) {
            return isVisible;
        }

        boolean isShown = box.isShown();
        if (isShown) {
            String modify = box.getBoxModify();
            String jobModify = box.getBoxJobModify();
            String condition = box.getBoxCondition();
            String constant = box.getBoxConstant();

            // 按显示条件决定 box 是否显示
            if (!TextUtils.isEmpty(condition)) {
                // box_condition is a comma list of "parent.name=value" pairs. Each pair is
                // compared with items in order, and the first item whose key and value match is
                // recorded; a "*" value matches that key whatever the stored value, including
                // empty.
                String[] values = condition.split(",");
                if (values != null && values.length > 0) {
                    // The box is hidden first and becomes visible again only if every pair
                    // matches.
                    layout.setVisibility(View.GONE);

                    StringBuilder sb = new StringBuilder();
                    for (String s : values) {
                        String[] sValues = s.split("=");
                        if (sValues != null && sValues.length == 2) {
                            for (FormItem item : items) {
                                String pair = item.getParentName() + "." + item.getName() + "=";
                                String prefix = pair;
                                pair += item.getDataValue();
                                if (sValues[1].equals("*")) {
                                    pair = prefix + "*";
                                }
                                if (pair.equals(s)) {
                                    sb.append(pair).append(",");
                                    // 下一个匹配对象
                                    break;
                                }
                            }
                        }
                    }
                    // All pairs must match, in the same order as written. For example,
                    // "a.x=1,a.y=*" with a.x holding "1" and any a.y builds "a.x=1,a.y=*,", which
                    // equals the condition plus a comma, so the box shows. A pair with no "=" can
                    // never be appended, so such a condition always hides the box.
                    if (sb.toString().equals(condition + ",")) {
                        layout.setVisibility(View.VISIBLE);
                        isShown = true;
                    } else {
                        isShown = false;
                    }
                }
            }

            // box_modify lists the statuses in which the box can be edited; when it is empty the
            // box is never editable and is disabled below.
            if (isShown) {
                // 检查 box 节点是否满足状态信息
                isVisible = TextUtils.isEmpty(modify) ? false : Arrays.asList(modify.split(",")).contains(String.valueOf(status));
                // In status 1002 the box is editable only once the sheet has a received time.
                if (isVisible && status == 1002 
                        && TextUtils.isEmpty(box.getReceivedTime())) {
                    isVisible = false;
                }

                // When box_job_modify is set, editing also needs one of its entries to occur as a
                // substring of the job name.
                if (isVisible && !TextUtils.isEmpty(jobModify)) {
                    String[] values = jobModify.split(",");

                    isVisible = false;
                    for (String s : values) {
                        if (box.getJobName().indexOf(s) > -1) {
                            isVisible = true;
                            break;
                        }
                    }
                }

                if (isVisible) {
                    // 满足常量条件时禁用 box 内控件
                    if (!TextUtils.isEmpty(constant)) {
                        // box_constant uses the same pair format as box_condition, but here "*"
                        // matches only a non-empty value; when every pair holds, the box is locked
                        // and reported as not editable.
                        String[] values = constant.split(",");
                        if (values != null && values.length > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (String s : values) {
                                String[] sValues = s.split("=");
                                if (sValues != null && sValues.length == 2) {
                                    for (FormItem item : items) {
                                        String pair = item.getParentName() + "." + item.getName() + "=";
                                        String value = item.getDataValue();

                                        String prefix = pair;
                                        pair += item.getDataValue();
                                        if (sValues[1].equals("*") && !TextUtils.isEmpty(value)) {
                                            pair = prefix + "*";
                                        }
                                        if (pair.equals(s)) {
                                            sb.append(s).append(",");
                                            // 下一个匹配对象
                                            break;
                                        }
                                    }
                                }
                            }
                            // Example: constant "a.done=1" with a.done holding "1" disables the
                            // whole box, even though status and job allowed editing.
                            if (sb.toString().equals(constant + ",")) {
                                isVisible = false;
                                ViewUtil.setViewTreeEnabled(layout, false, true);
                            }
                        }
                    }
                } else {
                    // Boxes that fail the status or job checks stay visible but have their full
                    // view tree disabled.
                    ViewUtil.setViewTreeEnabled(layout, false, true);
                }
            }
        }
        return isVisible;
    }

    /**
     * 填充 box 组件
     */
    private void addField(int pos, FormItem field, Element element, TableLayout tableLayout, boolean isList) {
        // For a list field, name, parent and value come from the FormItem prepared from the data
        // box; for a plain box, the value is read from the data XML by element name, parent name
        // and box id. All attributes are then read from the sheet element and stored on the field
        // before one widget is chosen by type.
        String name = isList ? field.getName() : element.getName();
        String parentName = isList ? field.getParentName() : element.getParent().getName();
        String value = isList ? field.getDataValue() : dataXmlReader.getNodeText(name, parentName, field.getBoxId());

        String label = sheetXmlReader.getAttribute(element, "label");
        String type = sheetXmlReader.getAttribute(element, "type");
        String length = sheetXmlReader.getAttribute(element, "length");
        String readonly = sheetXmlReader.getAttribute(element, "readonly");
        String must = sheetXmlReader.getAttribute(element, "must");
        String defaults = sheetXmlReader.getAttribute(element, "defaults");
        String nodata = sheetXmlReader.getAttribute(element, "nodata");
        String next = sheetXmlReader.getAttribute(element, "next");

        String optionFrom = sheetXmlReader.getAttribute(element, "optionfrom");
        String optionTo = sheetXmlReader.getAttribute(element, "optionto");
        String visible = sheetXmlReader.getAttribute(element, "visible");
        String repeat = sheetXmlReader.getAttribute(element, "repeat");

        String min = sheetXmlReader.getAttribute(element, "min");
        String max = sheetXmlReader.getAttribute(element, "max");

        String big = sheetXmlReader.getAttribute(element, "big");
        String limit = sheetXmlReader.getAttribute(element, "limit");

        String location = sheetXmlReader.getAttribute(element, "location");

        String pwd = sheetXmlReader.getAttribute(element, "pwd");
        String options = sheetXmlReader.getAttribute(element, "options");
        String childs = sheetXmlReader.getAttribute(element, "childs");

        // Only "y" sets the yes/no flags; a field is mandatory when must parses above 2, so "3"
        // makes it mandatory and "2" does not.
        boolean isNoData = nodata.equals("y");
        boolean isBig = big.equals("y");
        boolean isMandatory = DataUtil.toInt(must) > 2;
        boolean isRepeat = repeat.equals("y");
        int limitInt = DataUtil.toInt(limit);
        int lengthInt = DataUtil.toInt(length);
        // 设置收集设置上限
        if (type.equals("media")) {
            // Media limits default to 9 when missing or 0 and are capped at 9: "4" stays 4 and
            // "12" becomes 9.
            limitInt = limitInt == 0 ? 9 : limitInt;
            limitInt = limitInt > 9 ? 9 : limitInt;
        }

        boolean isReadOnly = false;
        // readonly "1" always makes the field read-only; any other number makes it read-only once
        // the status reaches it. With readonly "1002", status 1002 is read-only and 1001 is
        // editable.
        if (!TextUtils.isEmpty(readonly)) {
            int readonlyInt = DataUtil.toInt(readonly);
            isReadOnly = readonlyInt == 1 || status >= readonlyInt;
        }

        String[] columns = null;
        // Only listview fields read columns, split on commas by StringSplitter; every other type
        // keeps null.
        if (type.equals("listview")) {
            String columnsText = sheetXmlReader.getAttribute(element, "columns");
            if (!TextUtils.isEmpty(columnsText)) {
                columns = StringSplitter.split(columnsText, ',');
            }
        }

        field.setName(name);
        field.setParentName(parentName);
        field.setType(type);
        field.setDataValue(value);
        field.setLabel(label);
        field.setLength(length);
        field.setReadOnly(isReadOnly);
        field.setMandatory(isMandatory);
        field.setDefaultValue(defaults);
        field.setNoData(isNoData);
        field.setColumns(columns);
        field.setNextField(next);
        field.setOptionFrom(optionFrom);
        field.setOptionTo(optionTo);
        field.setOptions(options);
        field.setChildren(childs);
        // min is kept as the chain head and max, as a number, as the level; fillForm matches a
        // spinner preset against items of this level.
        field.setChainHead(min);
        field.setLevel(DataUtil.toInt(max));
        field.setBig(big);
        field.setVisibleCondition(visible);
        field.setAllowDuplicates(isRepeat);
        field.setLimit(limitInt);
        field.setLocation(location);
        field.setPassword(pwd);
        field.setListItem(isList);

        // The row is added to the table before it is filled; a type that produces no widget, or a
        // textview with no value, leaves an empty row and no entry in views.
        TableRow tableRow = new TableRow(tableLayout.getContext());
        tableLayout.addView(tableRow);

        if (type.equals("bool")) {
            MySwitch mySwitch = new MySwitch(tableRow.getContext());
            // A bool switch is on only when the value is exactly "1".
            mySwitch.bind(label, value.equals("1"));

            addRow(tableLayout, tableRow, mySwitch, field);
        } else if (type.equals("textview") || type.equals("lastcode")) {
            // Text and lastcode fields appear only when they have a value.
            if (!TextUtils.isEmpty(value)) {
                MyTextView myTextView = new MyTextView(tableRow.getContext());
                SheetTextBinder.bindTextView(activity, myTextView, parentName, name, label, value);

                addRow(tableLayout, tableRow, myTextView, field);
            }
        } else if (type.equals("textedit")) {
            MyEditText myEditText = new MyEditText(tableRow.getContext());
            myEditText.setLabel(label);

            // SheetFieldResolver may supply a value for the field from the status, names, login
            // token or sheet info; a non-null result replaces the value read from the data XML.
            String fieldValue = SheetFieldResolver.resolveValue(myEditText, status, parentName, name, loginToken, sheetInfo);
            if (fieldValue != null) {
                field.setDataValue(fieldValue);
            }

            // length 1 makes the text multiline, with the big flag passed to choose the variant.
            if (lengthInt == 1) {
                myEditText.setMultilineInputType(isBig);
            }
            if (!TextUtils.isEmpty(location)) {
                // A location attribute switches the input to location entry, using the shared
                // LocationHelper.
                myEditText.setLocationInputType(6, DataUtil.toInt(location), service, null);
            }

            addRow(tableLayout, tableRow, myEditText, field);
        } else if (type.equals("datetime")) {
            MyEditText myEditText = new MyEditText(tableRow.getContext());
            myEditText.setLabel(label);

            // length selects the date/time kind; formatTime may produce a value for this status
            // and field, which then replaces the stored value.
            DateTimeInfo dateTimeInfo = DateTimeInfoHelper.createInfo(lengthInt);
            String formatPattern = DateTimeInfoHelper.resolveFormat(dateTimeInfo.getFormat(), name);
            String formatterTime = DateTimeInfoHelper.formatTime(status, parentName, name, dateTimeInfo);
            if (formatterTime != null) {
                field.setDataValue(formatterTime);
            }

            myEditText.setDatetimeInputType(dateTimeInfo.getType(), formatPattern, dateTimeInfo.getHint());

            addRow(tableLayout, tableRow, myEditText, field);
        } else if (type.equals("number")) {
            MyEditText myEditText = new MyEditText(tableRow.getContext());
            myEditText.setLabel(label);

            // length 0 and 1 choose the two number input kinds; any other length keeps
            // MyEditText's own input type.
            if (lengthInt == 0) {
                myEditText.setNumberInputType(1, null);
            } else if (lengthInt == 1) {
                myEditText.setNumberInputType(2, null);
            }

            if (!TextUtils.isEmpty(min) || !TextUtils.isEmpty(max)) {
                myEditText.setNumberRange(DataUtil.toDouble(min), DataUtil.toDouble(max));
            }

            addRow(tableLayout, tableRow, myEditText, field);
        } else if (type.equals("selector")) {
            // A selector with length 2, or with a next attribute, becomes a spinner and any other
            // becomes a text selector; both fall back to the default when the value is empty.
            if (lengthInt == 2 || !TextUtils.isEmpty(next)) {
                MySpinner mySpinner = new MySpinner(activity);
                field.setDataValue(TextUtils.isEmpty(value) ? defaults : value);
                mySpinner.setLabel(label);
                addRow(tableLayout, tableRow, mySpinner, field);
            } else {
                MySelector mySelector = new MySelector(tableRow.getContext());
                mySelector.setup(activity, label, null);
                field.setDataValue(TextUtils.isEmpty(value) ? defaults : value);

                addRow(tableLayout, tableRow, mySelector, field);
            }
        } else if (type.equals("listview")) {
            MyListView listView = new MyListView(activity);
            listView.setLabelText(label);
            // The list view's adapter is built from the raw field value.
            ListViewHelper.attachAdapter(listView, ListViewHelper.createAdapter(activity, value));

            addRow(tableLayout, tableRow, listView, field);
        } else if (type.equals("media")) {
            MyMediaPicker mediaPicker = new MyMediaPicker(activity);
            // The request number is 222 plus the count of pickers created so far; the picker is
            // added to mediaPickers only after its row is built.
            MediaPickerHelper.open(activity, mediaPicker, label, value, 
                    status, mediaPickers.size() + 222, limitInt, lengthInt);

            addRow(tableLayout, tableRow, mediaPicker, field);

            mediaPickers.add(mediaPicker);
        } else if (type.equals("mapview")) {
            MyMapView myMapView = new MyMapView(activity);

            // Map mode follows length: 2 selects 8, while 1 and every other length select 7.
            int page = 7;
            if (lengthInt == 1) {
                page = 7;
            } else if (lengthInt == 2) {
                page = 8;
            }
            // A missing sheetInfo passes 0 as the sheet id.
            myMapView.bind(label, null,
                    sheetInfo == null ? 0 : sheetInfo.getId(), page, value);

            addRow(tableLayout, tableRow, myMapView, field);
        }
    }

    /**
     * The edited value starts equal to the data value, so an untouched field reads as unchanged.
     * The default is shown only when the value is empty, and the view then joins views in build
     * order, which is the order fillForm later walks.
     */
    private void addRow(TableLayout tableLayout, TableRow tableRow, View view, FormItem field) {
        field.setEditedValue(field.getDataValue());
        setInitialValue(view, field.getType(), field.getDataValue(),
                field.getDefaultValue());
        setPasswordMode(view, field.getPassword());
        setReadOnly(view, field.isReadOnly());

        view.setTag(field);

        tableRow.addView(view);
        tableLayout.addView(SheetViews.createDivider(activity, tableRow.getContext()));

        views.add(view);
    }

    private void setInitialValue(View view, String type, String value, String defaultValue) {
        if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(defaultValue)) {
            // Defaults are written into the widget only when the stored value is empty and a
            // default exists; a bool default turns the switch on only for "1".
            if (type.equals("textedit") || type.equals("datetime")
                    || type.equals("number")) {
                ((MyEditText) view).editText.setText(defaultValue);
            } else if (type.equals("bool")) {
                ((MySwitch) view).switchView.setChecked(defaultValue.equals("1"));
            } else if (type.equals("selector")) {
                ((MySelector) view).textField.setText(defaultValue);
            }
        }
    }
    
    private void setPasswordMode(View view, String mode) {
        if (view instanceof MyEditText) {
            // Password entry applies only to edit texts, and only when pwd is exactly "1".
            if (mode.equals("1")) {
                ((MyEditText) view).setPwdInputType(true);
            }
        }
    }
    
    private void setReadOnly(View view, boolean readOnly) {
        // Read-only applies per widget kind: edit texts and selector text fields are locked
        // through ViewUtil, while switches and map images are disabled.
        if (readOnly) {
            if (view instanceof MyEditText) {
                ViewUtil.disableEditText(((MyEditText) view).editText, readOnly);
            } else if (view instanceof MyTextView) {
                ((MyTextView) view).valueView.setEnabled(true);
            } else if (view instanceof MySelector) {
                ViewUtil.disableEditText(((MySelector) view).textField, readOnly);
            } else if (view instanceof MySwitch) {
                ((MySwitch) view).switchView.setEnabled(!readOnly);
            } else if (view instanceof MyMapView) {
                ((MyMapView) view).mapImageView.setEnabled(!readOnly);
            } else if (view instanceof MyMediaPicker) {
                
            }
        }
    }

    /**
     * 绑定控件监听
     */
    private void bindListener(View view) {
        // Listeners are attached by fillForm after it has written each view's initial value, so
        // those writes are not recorded as user edits.
        if (view instanceof MySwitch) {
            MySwitch mySwitch = (MySwitch) view;
            mySwitch.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // 回写修改状态
                FormItem field = (FormItem) view.getTag();
                // A switch records "1" or "0" and then re-evaluates the visibility links that
                // depend on it.
                field.setEditedValue(isChecked ? "1" : "0");
                // 组件显示影响
                notifyChanged(view);
            });
        } else if (view instanceof MyEditText) {
            MyEditText myEditText = (MyEditText) view;
            myEditText.editText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 回写修改状态 (the current text: a range watcher may have replaced s meanwhile)
                    FormItem field = (FormItem) view.getTag();
                    // Edit texts only record their text; they trigger no visibility update.
                    field.setEditedValue(myEditText.editText.getText().toString());
                }

                public void afterTextChanged(Editable s) {

                }
            });
        } else if (view instanceof MySpinner) {
            MySpinner spinner = (MySpinner) view;
            spinner.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // Selecting a spinner item first refreshes the linked spinner chain and then
                    // re-evaluates visibility.
                    SpinnerLinker.refreshChain(views, spinner, false);
                    // 组件显示影响
                    notifyChanged(spinner);
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else if (view instanceof MySelector) {
            MySelector selector = (MySelector) view;
            selector.textField.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                public void afterTextChanged(Editable s) {
                    // 回写修改状态
                    FormItem field = (FormItem) view.getTag();
                    // A selector records its text after each change and re-evaluates visibility.
                    field.setEditedValue(s.toString());
                    // 组件显示影响
                    notifyChanged(view);
                }
            });
        } else if (view instanceof MyListView) {
            MyListView listView = (MyListView) view;
            // The insert button collects selected text from the other views into this list view.
            listView.insertButton.setOnClickListener(v -> {
                ListViewHelper.collectSelectedText(views, listView);
            });
        }
    }

    /**
     * 通知选择变动
     */
    private void notifyChanged(View view) {
        // Views without a FormItem tag are ignored; only switches, selectors and spinners can
        // drive visibility.
        FormItem field = (FormItem) view.getTag();
        if (field == null) {
            return;
        }
        // 组件显示影响
        if (view instanceof MySwitch || view instanceof MySelector || view instanceof MySpinner) {
            updateLinkedVisibility(view, field);
        }
    }
    

    /**
     * Copies the widget's current value into the field's data value, not just its edited value, so
     * later box and field conditions see it. It then shows or hides every view whose visible
     * attribute refers to it, and finally re-checks matching boxes.
     */
    private void updateLinkedVisibility(View view, FormItem field) {
        if (field == null) {
            return;
        }

        // Switches map to "1" or "0", selectors to their trimmed text, and spinners to the
        // selected text from ViewUtil.
        String value = field.getDataValue();
        if (view instanceof MySwitch) {
            boolean isOpen = ((MySwitch) view).switchView.isChecked();
            value = isOpen ? "1" : "0";
        } else if (view instanceof MySelector) {
            value = ((MySelector) view).textField.getText().toString().trim();
        } else if (view instanceof MySpinner) {
            value = ViewUtil.getSpinnerText(((MySpinner) view).spinner);
        }
        field.setDataValue(value);

        // Every view with a visible condition is re-evaluated, not only those linked to the
        // changed field; a target in another box never matches, so that view is left unchanged.
        for (View v : views) {
            FormItem item = (FormItem) v.getTag();
            if (item == null) {
                continue;
            }
            String key = item.getVisibleCondition();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // A condition without commas is a single "parent.name=value" test, for example
            // "box1.kind=2"; the -1 limit keeps empty parts, so "box1.kind=" tests for an empty
            // value.
            String[] keys = key.split(",", -1);
            if (keys != null && keys.length > 0) {
                if (keys.length == 1) { // 单值
                    String[] keysArray = key.split("=", -1);

                    String target = keysArray[0];
                    String[] targetParts = target.split("\\.", -1);

                    String wanted = keysArray[1];

                    String targetParent = targetParts[0];
                    String targetName = targetParts[1];

                    boolean isVisible = false;
                    // For list fields the view must also sit in the same instance (same box id)
                    // and have the target parent, which is the repeated box name; for plain fields
                    // the target must be the changed field's parent and name.
                    if (field.isListItem()) {
                        // 组件 box 节点 id & 组件内容 & 组件名称
                        isVisible = item.getBoxId().equals(field.getBoxId()) && targetParent.equals(item.getParentName()) && targetName.equals(field.getName());
                    } else {
                        // 组件内容 & 组件名称
                        isVisible = targetParent.equals(field.getParentName()) && targetName.equals(field.getName());
                    }
                    // Even after a name match, a view is changed only when it belongs to the same
                    // box id as the changed field.
                    if (isVisible) {
                        // 条件与组件节点 box 节点一致
                        if (item.getBoxId().equals(field.getBoxId())) {
                            // 值相等, 或通配且值非空
                            isVisible = value.equals(wanted) ? true : (TextUtils.isEmpty(value) ? false : (wanted.equals("*") ? true : false));

                            // 设置节点显示
                            v.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                        }
                    }
                } else { // 多条件组合
                    // With several pairs, each key is looked up among the items of the changed
                    // field's box. Only the first item with that key is compared, and "*" accepts
                    // any value here. The view shows only when every pair matched in the written
                    // order.
                    StringBuilder sb = new StringBuilder();
                    for (String temp : keys) {
                        String[] temps = temp.split("=", -1);
                        if (temps != null && temps.length == 2) {
                            for (FormItem other : items) {
                                if (other.getBoxId().equals(field.getBoxId())) {
                                    String target = String.format("%s.%s", other.getParentName(), 
                                            other.getName());
                                    if (target.equals(temps[0])) {
                                        String pair = target + "=" + other.getDataValue();
                                        pair = temps[1].equals("*") ? String.format("%s=*", 
                                                target) : pair;
                                        if (pair.equals(temp)) { // 如果存在则添加
                                            sb.append(pair).append(",");
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // 设置节点显示
                    if (item.getBoxId().equals(field.getBoxId())) {
                        // Example: "b.a=1,b.c=*" with b.a holding "1" yields "b.a=1,b.c=*,", which
                        // equals the condition plus a comma, so the view is shown; any missing
                        // pair hides it.
                        v.setVisibility(sb.toString().equals(key + ",") ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
        // When the changed field has a visible condition itself, box views whose name equals the
        // field's parent name are re-checked, and checkConditions may hide, show, lock or unlock
        // them.
        if (!TextUtils.isEmpty(field.getVisibleCondition())) {
            String boxName = field.getParentName();
            for (View v : views) {
                FormItem item = (FormItem) v.getTag();
                if (item == null || !item.getName().equals(boxName)) {
                    continue;
                }
                if (!(v instanceof BoxLayout))  {
                    continue;
                }
                checkConditions((BoxLayout) v, item);
            }
        }
    }
    
    /**
     * 处理默认填充
     */
    private void fillForm() {
        // Walks views in build order, so a selector or spinner drawing options from other views
        // sees every view built so far, each with its value already loaded. Box views match none
        // of the branches and only pass through bindListener. A switch with an empty value but a
        // default records the default's "1" or "0" as its edited value.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            FormItem field = (FormItem) view.getTag();
            // 字段值
            String value = field.getDataValue();

            if (view instanceof MyEditText) {
                MyEditText myEditText = (MyEditText) view;
                // An empty value keeps the default that setInitialValue wrote and records it as
                // the edited value; otherwise the stored value replaces the text.
                if (TextUtils.isEmpty(value)) {
                    // No value: the default setInitialValue wrote stays, and is the field's value.
                    field.setEditedValue(myEditText.editText.getText().toString());
                } else {
                    myEditText.editText.setText(value);
                }
            } else if (view instanceof MySelector) {
                MySelector selector = (MySelector) view;
                // The selector shows the stored value, which addField already set to the default
                // when the data was empty.
                selector.textField.setText(value);

                String group = field.getOptionFrom();
                String selection = field.getOptionTo();
                String pattern = field.getOptions();
                // The numeric length acts as the separator setting. When both optionfrom and
                // optionto are set, the options come from other views; otherwise they are parsed
                // from the options text, with the current value passed in.
                int separator = DataUtil.toInt(field.getLength());

                // 有联动来源时从其他控件取选项
                SelectorHelper.bind(selector, !TextUtils.isEmpty(group) && !TextUtils.isEmpty(selection)
                        ? SelectorHelper.createFromViews(activity, views, group, selection)
                        : SelectorHelper.create(activity, separator, pattern, value), separator);
            } else if (view instanceof MySpinner) {
                MySpinner spinner = (MySpinner) view;
                String group = field.getOptionFrom();
                String selection = field.getOptionTo();
                String pattern = field.getOptions();
                String format = field.getChildren();
                // A spinner is linked when both optionfrom and optionto are set; childs lists,
                // separated by commas, the names stored as the field's child names.
                boolean isLinked = !TextUtils.isEmpty(group) && !TextUtils.isEmpty(selection);

                String[] values = null;
                List<SpinnerItem> spinnerItems = null;
                if (!TextUtils.isEmpty(pattern)) {
                    if (!TextUtils.isEmpty(format)) {
                        values = StringSplitter.split(format, ',');
                    }
                    spinnerItems = SpinnerItem.parseItems(pattern);

                    field.setChildNames(values);
                    field.setSpinnerEntries(spinnerItems);
                }
                
                List<SpinnerItem> spinnerList = null;
                if (isLinked) {
                    spinnerList = SelectorHelper.buildSpinnerItems(views, group, selection);
                    
                    // 为级联 Spinner 设置联动
                    SpinnerLinker.linkSpinners(views, spinner, field);
                } else {
                    if (!TextUtils.isEmpty(pattern) && values != null && spinnerItems != null) {
                        // For an unlinked spinner with children, only level-1 items are offered,
                        // preceded by one blank level-1 entry. Items of levels 1, 2, 1 give a
                        // blank entry, then the first and third items.
                        List<SpinnerItem> items = new ArrayList<>();
                        boolean isAdded = false;
                        for (SpinnerItem item : spinnerItems) {
                            if (item.getLevel() == 1) {
                                if (!isAdded) {
                                    isAdded = true;
                                    items.add(new SpinnerItem(1, ""));
                                }
                                items.add(item);
                            }
                        }
                        spinnerList = items;
                        if (values.length > 0) {
                            // 为级联 Spinner 设置联动
                            SpinnerLinker.linkSpinners(views, spinner, field);
                        }
                    }
                }
                // 初始化要显示的
                if (!isLinked && (values == null || spinnerList == null)) {
                    // A spinner that is neither linked nor given a parsed option set falls back to
                    // the item list it already holds.
                    spinnerList = spinner.getItemList();
                }
                spinner.setAdapter(spinnerList);

                // 预填充处理
                if (!TextUtils.isEmpty(value)) {
                    // The preset is the first item whose text equals the value and whose level
                    // equals the field's level from the max attribute; when none matches, null is
                    // passed to setSelection.
                    SpinnerItem targetItem = null;
                    if (spinner.getItemList().size() > 0) {
                        boolean matches;
                        for (SpinnerItem item : spinner.getItemList()) {
                            matches = false;

                            if (!TextUtils.isEmpty(item.getText()) || !TextUtils.isEmpty(value)) {
                                matches = item.getText().equals(value);
                            }
                            // 等级也要匹配
                            if (matches && item.getLevel() == field.getLevel()) {
                                targetItem = item;
                                break;
                            }
                        }
                    }
                    // After the preset, the spinner chain is refreshed with the flag set to true,
                    // so that dependent spinners follow the loaded value before any listener
                    // exists.
                    spinner.setSelection(targetItem, false);
                    // 联链检测
                    SpinnerLinker.refreshChain(views, spinner, true);
                }
            } else if (view instanceof MySwitch && TextUtils.isEmpty(value) && !TextUtils.isEmpty(field.getDefaultValue())) {
                // No value: the default setInitialValue set is the field's value.
                field.setEditedValue(((MySwitch) view).switchView.isChecked() ? "1" : "0");
            }
            // 增加监听
            bindListener(view);
        }
    }
}
